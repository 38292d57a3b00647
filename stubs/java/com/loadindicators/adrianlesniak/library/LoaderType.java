// Small working replacement for the loader library's LoaderType: the one style the app uses.
package com.loadindicators.adrianlesniak.library;

public enum LoaderType {
    BLUE_MINI_BALLS
}
