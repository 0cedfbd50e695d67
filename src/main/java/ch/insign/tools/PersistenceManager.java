/*
 * Stores one object per key in the app's private SharedPreferences and reads it back. save turns
 * the object into Gson JSON, Base64-encodes it and commits it; load reverses the steps. The key
 * names both the preferences file and the entry inside it.
 */
package ch.insign.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ch.cybeno.kkmobile.MyApp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.iharder.Base64;

import java.lang.reflect.Type;

public class PersistenceManager < T > {
	/** STATIC MEMBERS ******/
	private final static String TAG = "PersistenceManager";
	
	public synchronized boolean save(String key, T object) {
		boolean saved = false;
		
		SharedPreferences sharedPrefs = null;
		SharedPreferences.Editor prefsEditor = null;
		
		try {
			// Any failure to obtain preferences or an editor ends save early and returns false.
			sharedPrefs = MyApp.getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
			prefsEditor = sharedPrefs.edit();
		}
		catch(Exception e) {
			Log.e(TAG, "Could not get shared prefs with key: " + key);
			e.printStackTrace();
			return saved;
		}
		
		try {
			Gson gson = new Gson();
			String objectString = gson.toJson(object);
			// The JSON is Base64-encoded from its bytes in the platform default charset, and load
			// decodes it the same way.
			objectString = Base64.encodeBytes(objectString.getBytes());
			prefsEditor.putString(key, objectString);
			// commit writes synchronously, so saved becomes true only after the write call returns
			// without throwing.
			prefsEditor.commit();
			saved = true;
		}
		catch(Exception e) {
			Log.e(TAG, "Could not store passed object with key: " + key);
			e.printStackTrace();
		}
		
		return saved;
	}
	
	@SuppressWarnings("unchecked")
	public T load(String key) {
		T loaded = null;

		SharedPreferences sharedPrefs = MyApp.getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
		// A null string means nothing was saved under this key, and load then returns null.
		String objectString = sharedPrefs.getString(key, null);
		
		if(objectString != null) {
			try  {
				String decodedString = new String(Base64.decode(objectString)); 
				// The Gson type is built from a TypeToken over the class's type parameter T.
				Type type = new TypeToken<T>(){}.getType();
				loaded = new Gson().fromJson(decodedString, type);
			}
			catch(Exception e)  { 
				Log.e(TAG, "Could not build object from serialized string!");
				e.printStackTrace();
			}
		}
		else {
			Log.w(TAG, "Shared Prefrence '" + key + "' is empty or not available");
		}
		
		// Null when the key is absent or decoding or parsing throws; failures are logged, not
		// rethrown.
		return loaded;
	}
}
