// Stand-in for the BlackBerry Keypad: the key is the low 16 bits of the key code.
package net.rim.device.api.ui;

public class Keypad {
    public static int key(int keycode) {
        return keycode & 0xffff;
    }
}
