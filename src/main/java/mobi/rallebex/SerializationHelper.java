/*
 * Converts any object to a byte array and back through standard Java object streams. Both
 * directions wrap failures in the unchecked RalleBexException after logging them.
 */
package mobi.rallebex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Utility class for object serialization.
 */
public class SerializationHelper {

	/**
	 * Null is rejected with RalleBexException; an IOException, such as NotSerializableException,
	 * is logged and rethrown wrapped in it.
	 */
	public static <T> byte[] serialize(T object) {
		if (object == null) {
			throw new RalleBexException(
					"Cannot serialize a null object.");
		}

		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;

		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			byte[] obj = bos.toByteArray();
			oos.flush();
			oos.close();

			return obj;
		} catch (IOException e) {
			Log.e(e.getMessage(), e);
			throw new RalleBexException(e);
		} finally {
			// The finally block closes both streams on success and on failure; closing the
			// byte-array stream itself has no effect.
			Utils.closeStream(bos);
			Utils.closeStream(oos);
		}
	}

	/**
	 * Any exception, including ClassNotFoundException or corrupt bytes, is logged and wrapped. The
	 * cast to T is unchecked, so a wrong type fails only at the caller's assignment.
	 */
	@SuppressWarnings({ "unchecked", "cast" })
	public static <T> T deserialize(byte[] serializedBytes) {
		ByteArrayInputStream bos = null;
		ObjectInputStream oos = null;
		try {
			bos = new ByteArrayInputStream(serializedBytes);
			oos = new ObjectInputStream(bos);
			return (T) oos.readObject();
		} catch (Exception e) {
			Log.e(e.getMessage(), e);
			throw new RalleBexException(e);
		} finally {
			Utils.closeStream(bos);
			Utils.closeStream(oos);
		}
	}
}
