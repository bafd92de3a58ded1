// Stand-in for the map library's Overlay (the map renderer is not rebuilt here).
package com.google.android.maps;

public abstract class Overlay {
}
