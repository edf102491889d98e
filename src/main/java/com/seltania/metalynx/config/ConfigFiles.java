package com.seltania.metalynx.config;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Writes and reads one serialized config part in an app-private file; failures are only logged.
 */
class ConfigFiles {

	static void write(Context context, String fileName, Serializable data) {
		try (ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
			oos.writeObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing or unreadable, so the caller keeps its current values.
	 */
	static Object read(Context context, String fileName) {
		try (ObjectInputStream ois = new ObjectInputStream(context.openFileInput(fileName))) {
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
