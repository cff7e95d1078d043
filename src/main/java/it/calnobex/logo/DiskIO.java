package it.calnobex.logo;

import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.learn.LMainViev;
import it.calnobex.logo.view.MainView;
import it.calnobex.util.AppProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Manages program I/O and properties of the application.
 */
public class DiskIO {
    private AppProperties prop = new AppProperties(System.getProperty("user.home") + File.separator + ".logomf");
    private File currentDirectory = null;

    /**
     * Open a file selection dialog and load the selected program 
     * @param view the view where to load the program
     */
    public void load(final MainView view) {
        JFileChooser chooser = new JFileChooser();
        if(currentDirectory != null) {
            chooser.setCurrentDirectory(currentDirectory);
        }
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter(Main.LABELS.getString("fileSelector_programFile"), "mfl"));
        final int ret = chooser.showOpenDialog(view);
        if(ret == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            try(FileInputStream fileIn = new FileInputStream(file); ObjectInputStream in = new ObjectInputStream(fileIn)) {
                // Only the list that save writes, with the program's own commands, is read; any
                // other class in the file is refused before it is created.
                in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.ArrayList;java.lang.Object;it.calnobex.logo.lang.**;!*"));
                @SuppressWarnings("unchecked")
                List<Command> list = (List<Command>)in.readObject();
                view.setProgram(list);
                view.setTitle(file.getAbsolutePath());
                currentDirectory = file.getParentFile();
            } catch(FileNotFoundException e) {
                Main.errorMsg(Main.LABELS.getString("fileSelector_notFoundError"));
            } catch(IOException | ClassNotFoundException e) {
                Main.errorMsg(Main.LABELS.getString("fileSelector_loadError"));
                e.printStackTrace();
            }
        }
    }

    /**
     * Open a file selection dialog and save the current program
     * @param view the source program to be stored
     * @param list the program
     */
    public void save(final MainView view, final List<Command> list) {
        String fileName;
        final JFileChooser chooser = new JFileChooser();
        if(currentDirectory != null) {
            chooser.setCurrentDirectory(currentDirectory);
        }
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter(Main.LABELS.getString("fileSelector_programFile"), "mfl"));
        final int ret = chooser.showSaveDialog(view);
        if(ret == JFileChooser.APPROVE_OPTION) {
            fileName = chooser.getSelectedFile().getAbsolutePath();
            if(! fileName.endsWith(".mfl")) {
                fileName += ".mfl";
            }
            File file = new File(fileName);
            currentDirectory = file.getParentFile();
            try(FileOutputStream fileOut = new FileOutputStream(file); ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
                out.writeObject(list);
                view.setTitle(file.getAbsolutePath());
            } catch(IOException e) {
                Main.errorMsg(Main.LABELS.getString("fileSelector_saveError"));
                e.printStackTrace();
            }
        }
    }

    /**
     * Open the application properties (typically when the app is launched)  
     * @return the application properties
     */
    public AppProperties loadProperties() {
        try {
            prop.load(true);
        } catch (FileNotFoundException e) { // missing file - ignore error
        } catch (IOException ex) {
            Main.errorMsg(ex);
        }
        return prop;
    }

    /**
     * When the application is launched set proper initial values to main view components and settings  
     * @param view 
     */
    public void setProperties(MainView view) {
        view.setMultiselectionDefault(prop.getBoolProperty("MULTISELECTION_DEF", false));
        view.setAngoloGiro(prop.getIntProperty("ANGOLO_GIRO", 360));
        view.setShowMarkers(prop.getBoolProperty("SHOW_MARKERS", false));
        view.setAnimationDelay(prop.getIntProperty("ANIMAZION_DELAY", Executor.DELAY_MEDIUM));
        view.setExpertMode(prop.getBoolProperty("EXPERT_MODE", false));
        view.setLearningDefault(prop.getBoolProperty("LEARN_DEF", true));
        view.loadProperties(prop);      
    }

    /**
     * When the application is shut down save properties
     * @param view 
     */
    public void storeProperties(MainView view) {
        prop.setBoolProperty("MULTISELECTION_DEF", view.getMultiselectionDefault());
        prop.setIntProperty("ANGOLO_GIRO", MainView.getAngoloGiro());
        prop.setBoolProperty("SHOW_MARKERS", view.getShowMarkers());
        prop.setIntProperty("ANIMAZION_DELAY", view.getAnimationDelay());
        prop.setBoolProperty("EXPERT_MODE", MainView.getExpertMode());
        prop.setBoolProperty("LEARN_DEF", view.getLearningDefault());
        view.storeProperties(prop);
        try {
            prop.store();
        } catch (IOException ex) {
            Main.errorMsg(ex);
        }
    }

    /**
     * @see #setProperties(MainView)
     * @param view 
     */
    public void setLearnProperties(LMainViev view) {
        view.setMaxLevel(prop.getIntProperty("LEARN_MAX_LEVEL"));
        view.loadProperties(prop);      
    }

    /**
     * @see #storeProperties(MainView)
     * @param view 
     */
    public void storeLearnProperties(LMainViev view) {
        prop.setIntProperty("LEARN_MAX_LEVEL", view.getMaxLevel());
        view.storeProperties(prop);
        try {
            prop.store();
        } catch (IOException ex) {
            Main.errorMsg(ex);
        }
     }
}
