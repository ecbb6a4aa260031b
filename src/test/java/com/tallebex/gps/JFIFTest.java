/*
 * Checks that JFIF.getImage pulls the JPEG of a requested "WxH" size out of a file that holds
 * several pictures, returning null for a size it lacks or a file with no picture.
 */
package com.tallebex.gps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JFIFTest {

	@Test
	void getImageCutsThePictureOfTheWantedSize(@TempDir File dir) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Twenty zero bytes come first, so the JPEGs do not start at offset 0 and have to be
		// located inside the file.
		bytes.write(new byte[20]);
		ImageIO.write(new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB), "jpg", bytes);
		// The second JPEG follows the first directly, so getImage must tell the two apart by their
		// size.
		ImageIO.write(new BufferedImage(448, 448, BufferedImage.TYPE_INT_RGB), "jpg", bytes);
		File picture = new File(dir, "user.accountpicture-ms");
		Files.write(picture.toPath(), bytes.toByteArray());
		File text = new File(dir, "notes.txt");
		Files.writeString(text.toPath(), "not a picture");

		assertEquals(96, JFIF.getImage(picture, "96x96").getWidth(null));
		assertEquals(448, JFIF.getImage(picture, "448x448").getHeight(null));
		// Neither stored picture is 75x75, so no image is returned.
		assertNull(JFIF.getImage(picture, "75x75"));
		assertNull(JFIF.getImage(text, "96x96"));
	}
}
