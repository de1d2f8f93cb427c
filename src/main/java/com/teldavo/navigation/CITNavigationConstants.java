/*
 * Groups compile-time checked int values for the panel API; with SOURCE retention the annotation
 * exists only for lint and the compiler.
 */
package com.teldavo.navigation;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class CITNavigationConstants {

    /**
     * Which sliding panel a call acts on: 0 the left panel, 1 the right panel.
     */
    @IntDef({0, 1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SlidePanelMode {
    }
}
