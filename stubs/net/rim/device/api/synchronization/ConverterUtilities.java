// Stand-in for the BlackBerry converter utilities over tagged fields: [length byte][type byte][data].
package net.rim.device.api.synchronization;

import java.io.EOFException;

import net.rim.device.api.util.DataBuffer;

public class ConverterUtilities {
    public static boolean findType(DataBuffer db, int type) {
        if (db == null) {
            return false;
        }
        try {
            while (true) {
                int length = db.readByte() & 0xff;
                int fieldType = db.readByte() & 0xff;
                if (fieldType == type) {
                    db.setPosition(db.getPosition() - 2);
                    return true;
                }
                db.setPosition(db.getPosition() + length);
            }
        } catch (EOFException e) {
            return false;
        }
    }

    public static int readInt(DataBuffer db) throws EOFException {
        int length = db.readByte() & 0xff;
        db.readByte();
        int value = 0;
        for (int i = 0; i < length; i++) {
            value |= (db.readByte() & 0xff) << (8 * i);
        }
        return value;
    }
}
