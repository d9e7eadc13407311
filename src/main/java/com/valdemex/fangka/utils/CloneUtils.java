/*
 * Deep-copies an object by writing it to an in-memory Java serialization stream and reading it
 * back. The object and everything it references must be Serializable, as ItemShoppingCartList is.
 */
package com.valdemex.fangka.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 通过序列化深拷贝对象
 */
public class CloneUtils {

    public static Object deepClone(Object object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Serialization errors, including non-serializable members, surface as
            // IllegalArgumentException.
            throw new IllegalArgumentException("deepClone failed", e);
        }
    }
}
