package com.tallebex.gps;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * This class is used for getting an embedded jfif picture of a given size from the input jpeg file.
 */
public class JFIF {
	
	/**
	 * sizeExists finds these constants by reflection as "SIZE_" plus the size, so a new size needs
	 * a public constant named that way.
	 */
	public static final String SIZE_96x96 = "96x96";
	public static final String SIZE_448x448 = "448x448";
	
	/**
	 * All state is static, so getImage(String) works on the file from the last setFile call.
	 */
	private static String size;
	private static File file;
	private static byte[] in;
	
	private JFIF() {
		super();
	}
	
	public static void setFile(final File file) {
		JFIF.file = file;
	}
	/**
	 * Test whether a SIZE_ constant exists for the given size.
	 *  
	 * @param size {@link String} of size [number x number].
	 * @return <code>true</code> is the entered size has the acceptable size.
	 */
	public static boolean sizeExists(final String size) {
		try {
			if(size == null) { throw new NoSuchFieldException(); }
			JFIF.class.getField(new StringBuilder("SIZE_").append(size).toString());
			return true;
		} catch (NoSuchFieldException e) {
			System.out.println(new StringBuilder("Entered size of picture is not acceptable! ")
									.append("<").append(size).append(">").toString());
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Read image input file into internal byte buffer.
	 * 
	 * @throws IOException
	 */
	private static void getByteArray() throws IOException {
		if(file == null) { throw new IOException("No image file to open! Before getImage() call setFile(imageFile)."); }
		in = null;
		InputStream is = null;
		// To get bytes from:
		ByteArrayOutputStream buffer = null;
		try {
			is = new FileInputStream(file);
			buffer = new ByteArrayOutputStream();
			byte[] data = new byte[16384];
			int nRead;
			while((nRead = is.read(data, 0, data.length)) != -1) {
			  buffer.write(data, 0, nRead);
			}
			buffer.flush();
			in = buffer.toByteArray();
			// This exception is caught below and only printed. The buffer still holds the bytes,
			// and getImage then returns null when no marker is found.
			if(!isTypeJFIF()) {
				throw new IOException("Used file is not a JFIF file!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) is.close();
				if (buffer != null) buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Seek for 'search' string from the beginning of the 'source'.
	 * 
	 * @param source byte array to search in.
	 * @param search {@link String} to search.
	 * @return position of the 'search' string begin or -1 if not found.
	 */
	private static int seek(final byte[] source, final String search) {
		return seek(source, search, 0);
	}
	/**
	 * Seek for 'search' string from the 'from' position of the 'source'.
	 * If the needed search string if found, return position of the begin of it.
	 * @param source byte array to search in.
	 * @param search {@link String} to search.
	 * @param from position to start.
	 * @return position of the 'search' string begin.
	 */
	private static int seek(final byte[] source, final String search, final int from) {
		if(source == null) { return -1; }
		if(search == null || search.isEmpty()) { return -1; }
		byte[] s = search.getBytes();
		int out = -1;
		for(int i = from; i < source.length; i++) {
			out = i;
			for(int n=0; n < s.length; n++) {
				if(source[i + n] != s[n]) {
					out = -1;
					break;
				}
			}
			if(out > -1) break;
		}
		return out;
	}
	/**
	 * The input byte array is of type JFIF?
	 * @return <code>true</code> if JFIF found in bin, <code>false</code> otherwise.
	 */
	public static boolean isTypeJFIF() {
		return seek(in, "JFIF") > -1;
	}
	/**
	 * Cut the embedded picture out of the buffer and check its size.
	 * 
	 * @return {@link Image} of the wanted size or <code>null</code>.
	 */
	private static Image getImage() {
		try {
			int start = seek(in, "JFIF");
			if(start < 0) { return null; }
			if(size.equalsIgnoreCase(SIZE_448x448)) {
				// The 448x448 picture is taken from the next "JFIF" marker at or after byte 100,
				// which skips the marker near the start of the file.
				start = seek(in, "JFIF", 100);
				if(start < 0) { return null; }
			}
			// In JFIF, "JFIF" follows the SOI marker, the APP0 marker and a 2-byte length, so 6
			// bytes back is the image start. For example, a marker at 106 gives a copy from 100 to
			// the end.
			start -= 6;
			byte[] out = new byte[(in.length - start)];
			for(int i = 0, n = start; n < (in.length); i++) {
				out[i] = in[n];
				n++;
			}
			Image image = ImageIO.read(new ByteArrayInputStream(out));
			// The decoded size must match exactly as width "x" height, such as "96x96". A mismatch,
			// or bytes that do not decode, is thrown, caught below, and gives null.
			if(image != null && size.equals(new StringBuilder(String.valueOf(image.getWidth(null)))
									.append("x").append(image.getHeight(null)).toString())) {
				return image;
			} else {
				throw new IOException(new StringBuilder("Cannot find in the file <").append(file.getName())
										.append("> the wanted picture with size <").append(size).append(">pixels.").toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static Image getImage(final File imagefile, final String pixelsize) throws IOException {
		if(imagefile == null) { return null; }
		setFile(imagefile);
		return getImage(pixelsize);
	}

	public static Image getImage(final String pixelsize) throws IOException {
		if(!sizeExists(pixelsize)) { return null; }
		// getImage() reads size, so it has to be set before the file is loaded.
		size = pixelsize;
		getByteArray();
		return getImage();
	}
}
