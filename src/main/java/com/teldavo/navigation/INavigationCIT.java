package com.teldavo.navigation;

/**
 * The navigation host type: CITActivity is the activity that implements it.
 */
public interface INavigationCIT {
}
