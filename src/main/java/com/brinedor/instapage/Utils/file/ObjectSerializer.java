/*
 * Round-trips objects through Java serialization in memory, giving the byte arrays that the file
 * caches write and read back.
 */
package com.brinedor.instapage.Utils.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns an object into bytes and back with Java serialization; the file caches store what it
 * gives.
 */
public class ObjectSerializer {

    public byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(object);
        } finally {
            // Closing flushes the stream's buffered bytes, which is why toByteArray must come
            // after it.
            out.close();
        }
        return bytes.toByteArray();
    }

    public Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            // Throws ClassNotFoundException when the stored class is not present, and an
            // IOException for bytes that are not a serialization stream.
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
