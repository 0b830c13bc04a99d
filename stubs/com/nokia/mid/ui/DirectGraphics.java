// Stand-in for the Nokia UI device API: the game only keeps a field of this type.
package com.nokia.mid.ui;

public interface DirectGraphics {
}
