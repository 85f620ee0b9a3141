// Stand-in for the native media library's utility class (com.samsung.techwin.ipolis.stream):
// a random string made once and then kept in a file under java.io.tmpdir.
package com.samsung.techwin.ipolis.stream;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;

public class CNBUtil {
	/** The same string in every process: the first one creates it, later ones read it back. */
	public String getTemporaryRandomString() {
		Path file = new File(System.getProperty("java.io.tmpdir"), "ipolis-stream.seed").toPath();
		try {
			if (!Files.exists(file)) {
				Path tmp = Files.createTempFile(file.getParent(), "seed", ".tmp");
				Files.write(tmp, String.format("%032x", new BigInteger(128, new SecureRandom())).getBytes("US-ASCII"));
				try {
					Files.createLink(file, tmp); // fails if another process was first
				} catch (FileAlreadyExistsException e) {
				} finally {
					Files.delete(tmp);
				}
			}
			return new String(Files.readAllBytes(file), "US-ASCII");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
