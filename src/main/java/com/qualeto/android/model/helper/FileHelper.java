package com.qualeto.android.model.helper;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.Utils;
import com.qualeto.model.service.JacksonMapper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.codehaus.jackson.type.TypeReference;

/**
 * Files under the storage directory, named by relative paths. Strings are stored as they are,
 * other objects as JSON. The userData flag marks the login user's own data: it goes in a folder
 * of its own that logout removes. Reads without a flag look there first, then in the shared
 * folder.
 */
@Singleton
public class FileHelper {
	private static final Logger logger = new Logger(FileHelper.class);
	private static final String USER_FOLDER = "login_user";
	private static final String ENCODING = "UTF-8";

	private Application application;
	private JacksonMapper jacksonMapper;

	@Inject
	public FileHelper(Application application, JacksonMapper jacksonMapper) {
		this.application = application;
		this.jacksonMapper = jacksonMapper;
	}

	public void write(Object data, String name) throws IOException, JacksonMapper.JacksonException {
		// Without a flag, the data goes into the login user's folder, which logout removes.
		write(data, name, true);
	}

	public void write(Object data, String name, boolean userData) throws IOException,
			JacksonMapper.JacksonException {
		FileUtils.writeStringToFile(file(name, userData), toText(data), ENCODING);
	}

	/**
	 * Writes a temporary file and renames it over the old one, so a crash never leaves half a
	 * file; errors are logged.
	 */
	public void safeWrite(Object data, String name) {
		// Always the shared folder, so this data outlives logout. The temp file sits beside the
		// target so the rename stays within one directory.
		File file = file(name, false);
		File temp = new File(file.getPath() + ".tmp");
		try {
			FileUtils.writeStringToFile(temp, toText(data), ENCODING);
			if (!temp.renameTo(file)) {
				throw new IOException("Cannot rename " + temp);
			}
		} catch (Exception e) {
			logger.e("Fail to write " + name, e);
		}
	}

	/**
	 * A missing file reads as a new empty instance.
	 */
	public <T> T read(String name, Class<T> type) throws IOException, JacksonMapper.JacksonException {
		return read(name, JacksonMapper.toTypeRef(type));
	}

	/**
	 * A missing file reads as an empty container ("[]" for collections, else "{}").
	 */
	public <T> T read(String name, TypeReference<T> type) throws IOException, JacksonMapper.JacksonException {
		File file = find(name);
		if (file != null) {
			return jacksonMapper.fromJson(FileUtils.readFileToString(file, ENCODING), type);
		}
		// Picks the empty default by raw type. Example: TypeReference<List<X>> has the raw type
		// List and gets "[]"; a plain class X gets "{}".
		Type t = type.getType();
		Class<?> raw = (Class<?>) (t instanceof ParameterizedType ? ((ParameterizedType) t).getRawType() : t);
		return jacksonMapper.fromJson(Collection.class.isAssignableFrom(raw) ? "[]" : "{}", type);
	}

	/**
	 * One top-level field of a JSON file; null when the file or the field is missing.
	 */
	public <T> T read(String name, TypeReference<T> type, String field) throws JacksonMapper.JacksonException {
		File file = find(name);
		if (file == null) {
			return null;
		}
		try {
			return jacksonMapper.fromJson(jacksonMapper.createNode(FileUtils.readFileToString(file, ENCODING)), type,
					field);
		} catch (IOException e) {
			// Read errors are rethrown so this method throws only JacksonException.
			throw new JacksonMapper.JacksonException(e);
		}
	}

	/**
	 * Throws FileNotFoundException when the file is missing.
	 */
	public String readAsString(String name, boolean userData) throws IOException {
		// Unlike read, this looks in exactly one folder and has no empty default.
		return FileUtils.readFileToString(file(name, userData), ENCODING);
	}

	public boolean exists(String name) {
		return find(name) != null;
	}

	/**
	 * Null when the file is missing.
	 */
	public Date getFileLastModifiedTime(String name, boolean userData) {
		File file = file(name, userData);
		return file.exists() ? new Date(file.lastModified()) : null;
	}

	public void deleteUserFiles() {
		// Removes the whole user folder with its subfolders and never throws; shared files stay.
		FileUtils.deleteQuietly(new File(Utils.getStorageDirectory(application), USER_FOLDER));
	}

	private String toText(Object data) throws JacksonMapper.JacksonException {
		return data instanceof String ? (String) data : jacksonMapper.toJson(data);
	}

	private File find(String name) {
		// User folder first, so a user copy hides a shared file of the same name.
		File file = file(name, true);
		if (!file.exists()) {
			file = file(name, false);
		}
		return file.exists() ? file : null;
	}

	private File file(String name, boolean userData) {
		File root = Utils.getStorageDirectory(application);
		// name may contain subfolders, taken relative to the chosen root.
		return new File(userData ? new File(root, USER_FOLDER) : root, name);
	}
}
