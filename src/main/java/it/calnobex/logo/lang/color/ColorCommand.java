package it.calnobex.logo.lang.color;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/* Lista dei colori disponibili */
@Retention(RetentionPolicy.RUNTIME)
public @interface ColorCommand {
}
