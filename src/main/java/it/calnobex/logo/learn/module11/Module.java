/*
 * Loads a serialized command list from the resource smile.mfl next to this class, installs it as
 * the program and runs it as soon as the level initialises. Because executionTerminated always
 * returns false, this level never reports success.
 */
package it.calnobex.logo.learn.module11;

import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.learn.LMainViev;
import it.calnobex.logo.learn.LearnModule;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
* 
* 11.0: carica ed esegue il programma di esempio "smile.mfl"
*/
public class Module extends LearnModule { 
  
   @Override
   public void init(LMainViev view) {
      super.init(view);
      view.setExpertMode(true);
      view.subEnabled(true);
      view.setListMultiselectionMode(false);
      showMsg(labels.getString("levelName"), labels.getString("msgInit"), null); 
      
      // On an IOException or ClassNotFoundException the stack trace is printed, and setProgram and
      // runProgram are skipped.
      try(ObjectInputStream in = new ObjectInputStream(getClass().getResourceAsStream("smile.mfl"))) {
         @SuppressWarnings("unchecked")
         List<Command> list = (List<Command>)in.readObject();
         view.setProgram(list);
         view.runProgram();
      } catch (IOException | ClassNotFoundException e) {
         e.printStackTrace();
      } 
   }
      
   @Override
   public boolean executionTerminated(final Executor exe, final List<Command> listing) {
      return false;
   }
}
