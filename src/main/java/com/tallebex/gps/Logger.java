/*
 * Keeps a single HTML log shown in a read-only text pane. Each call appends a div to a shared
 * buffer and reloads the whole buffer into the pane. Translation uses a resource bundle for the
 * user's language. The about and help pages are read from classpath HTML, and their {key}
 * placeholders are filled from properties or images. Those images are registered in the document's
 * image cache under made-up http URLs so that img tags can load them. getInstance must run before
 * any static method, because it creates the pane, editor kit and bundle that those methods use.
 */
package com.tallebex.gps;

import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Controls application log
 * 
 */
public class Logger {
	/**
	 * Holds the full HTML of the log; every write replaces the pane's text with all of it.
	 */
	private static StringBuffer doc = new StringBuffer();
	private static HTMLEditorKit kit = null;
	private static JTextPane textPane  = null;
	private static ResourceBundle messages = null;
	private static Logger logger = null;
	private static String lang = null;
	/**
	 * Maps a link's start offset to the color to apply at its next hover event.
	 */
	private HashMap colors = new HashMap();


	/**
	 * Create instance of the text area to show log
	 * @param parent
	 */
	private Logger(Waypoints parent) {
		// The constructor fills the static fields, so they stay unset until getInstance first
		// creates the instance.
		lang =parent.getUserLang();
		
		kit = new HTMLEditorKit();
		kit.createDefaultDocument();
		
		textPane = new JTextPane();
		textPane.setEditable (false);
		textPane.setContentType("text/html");
		textPane.setEditorKit(kit);
		textPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent he) {
				try {
					if (he.getEventType() == HyperlinkEvent.EventType.ENTERED) {
						setColor(he);
					} else if (he.getEventType() == HyperlinkEvent.EventType.EXITED) {
						setColor(he);
					}
					if(he.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						openURI(new URI(he.getURL().toString()));
					}
				} catch (Exception e) {
					Logger.error (e.getMessage());	
					e.printStackTrace();
				}
			}
		});
		// If no bundle exists for the user's language, falls back to English and records "en" in
		// lang, which help() also uses to choose its page.
		try {
			messages = ResourceBundle.getBundle("messages", new Locale(lang));	
		} catch (MissingResourceException e) {
			lang = "en";
			messages = ResourceBundle.getBundle("messages", new Locale(lang));	
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setCache();
	}
	
	/**
	 * Swaps a link's color on enter and exit. On the first event for an offset, #0000EE is applied
	 * and the previous color is stored. On the next event, that stored value (null if the link had
	 * none) is applied and #0000EE is stored again. Each hover therefore toggles between the two.
	 */
	private void setColor (HyperlinkEvent he) {
		AttributeSet as = he.getSourceElement().getAttributes();  
		Object val = as.getAttribute(HTML.Tag.A);          
		if (val instanceof SimpleAttributeSet) {  
			String newColor = "#0000EE";
			int id = he.getSourceElement().getStartOffset();
			if(id == he.getSourceElement().getStartOffset()){
				String oldColor = (String) ((SimpleAttributeSet)val).getAttribute(HTML.Attribute.COLOR);
				// containsKey, rather than a null check, matters here: a stored null must count as
				// an entry, or the toggle would restart at #0000EE.
				if (!colors.containsKey(id)) {
					colors.put(id, newColor);
				}             
				((SimpleAttributeSet)val).removeAttribute(HTML.Attribute.COLOR);  
				if (colors.get(id) != null) {
					((SimpleAttributeSet)val).addAttribute(HTML.Attribute.COLOR, colors.get(id));  
				}
				colors.put(id, oldColor);  
			}         
			textPane.updateUI();  
		}
	}	
	
    /**
     * Only http links go to the browser and only mailto links go to the mail client; any other
     * scheme is ignored.
     */
    private void openURI (URI uri) {
        if (!Desktop.isDesktopSupported()) {
            return;
        }
    	
        Desktop dt = Desktop.getDesktop();
        
        try {
   	   		if ("http".equalsIgnoreCase(uri.getScheme()) && dt.isSupported(Desktop.Action.BROWSE)) { 
   	   			dt.browse(uri);
   	   		}

   	   		if ("mailto".equalsIgnoreCase(uri.getScheme()) && dt.isSupported(Desktop.Action.MAIL)) { 
   	   			dt.mail(uri);
   	   		}
        } catch (IOException e) {
        	Logger.error (e.getMessage());
			e.printStackTrace();
        }
    }
     
	/**
	 * Creates the table through which the HTML view resolves img sources before it tries to fetch
	 * them; putCache depends on it existing.
	 */
	private static void setCache(){ 
		if(textPane.getDocument().getProperty("imageCache")==null) {
			Hashtable map = new Hashtable();  
			textPane.getDocument().putProperty("imageCache", map);  
		}
	}
	private static void putCache(URL url, Image image){  
		Hashtable map = (Hashtable)textPane.getDocument().getProperty("imageCache");  
		map.put(url, image);  
	}
	
	/**
	 * Returns singleton instance of logger 
	 * @return Logger
	 */
	public static synchronized Logger getInstance(Waypoints parent) {
		if (logger == null) {
			logger = new Logger(parent);
		}
		return logger;
	}
	
	/**
	 * Returns instance of JTextPane
	 * @return textPane
	 */
	public static JTextPane getTextPane () {
		return textPane;	
	}

	/**
	 * Display message in log
	 * @param messageText
	 */
	public static void message(final String messageText) {
		doc.append("<div>" + messageText + "</div>\n");
		textPane.setText(doc.toString());
	}
	
	/**
	 * Display error in log 
	 * @param errorText
	 */
	public static void error (final String errorText) {
		doc.append("<div color='red'>" + errorText + "</div>\n"); 
		textPane.setText(doc.toString());
	}
	
	/**
	 * Display  translated message in log 
	 * @param messageText
	 */
	public static void messageTran(final String messageText) {
			message(tran(messageText));
	}

	public static void errorTran (final String errorText) {
		error(tran(errorText));
	}
	
	/**
	 * Display a blank row in log
	 */
	public static void blankRow() {
		doc.append("<div>&nbsp;</div>\n");
		textPane.setText(doc.toString());
	}

	/**
	 * Clean log contents
	 */
	public static void clean() {
		doc.setLength(0);
		textPane.setText(doc.toString());
	}
	
	/**
	 * A null key gives null; a missing or empty translation gives back the key itself.
	 */
	public static String tran(final String original) {
		if(original == null) {
			return original;
		}

		String msg = null;

		try {
			msg = messages.getString(original);
		}
		catch(Exception e) {
			System.out.println("Key "+ original + " is not defined.");
		}

		return ((msg == null) || (msg.length() < 1)) ? original : msg;
	}

	/**
	 * Appends to the current log rather than replacing it; call clean() first for a page on its
	 * own. A missing resource adds nothing.
	 */
	public static void about() {
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		
		try {
			is = Logger.class.getResourceAsStream("/about.html");
			if (is != null) {
				isr = new InputStreamReader(is, Charset.forName("UTF-8"));
				br = new BufferedReader( isr );
				String line;
				while ((line = br.readLine()) != null) {
					doc.append(replaceWithProperty(line));
				}
				textPane.setText(doc.toString());
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (br != null)br.close();
				if (isr != null)isr.close();
				if (is != null)is.close();
			} catch (Exception e) {
				Logger.error(e.getMessage());
				e.printStackTrace();
			}
		} 
			
	}

	public static void help() {
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		
		try {
			is = logger.getClass().getResourceAsStream("/help_"+lang+".html");
			if (is != null) {
				isr = new InputStreamReader(is, Charset.forName("UTF-8"));
				br = new BufferedReader( isr );
				String line;
				while ((line = br.readLine()) != null) {
					doc.append(replaceWithProperty(line));
				}
				textPane.setText(doc.toString());
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (br != null)br.close();
				if (isr != null)isr.close();
				if (is != null)is.close();
			} catch (Exception e) {
				Logger.error(e.getMessage());
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Replaces each {key} in the line. Names ending in .jpg become cached image URLs,
	 * application.version becomes the version, and any other key is read as a system property.
	 * When the value is null, that match is skipped and appendReplacement copies it unchanged with
	 * the following text. Backslashes become slashes, so "C:\Users" turns into "C:/Users", which
	 * appendReplacement would otherwise read as escapes.
	 */
	private static String replaceWithProperty(String line) {
		StringBuffer sb = new StringBuffer();
		Pattern pattern = Pattern.compile("\\{([^\\}]*)\\}");
		Matcher matcher = pattern.matcher(line);
		String value = "";
		while (matcher.find()) {
			if (matcher.group(1).endsWith(".jpg")) {
				value = getImage(matcher.group(1));
			} else {
				if (matcher.group(1).equalsIgnoreCase("application.version")) {
					value = Waypoints.getApplicationVersion();
				} else {
					value = System.getProperty(matcher.group(1));
				}
			}
			
			if (value == null) {
				continue;
			}

			value =  value.replace("\\", "/");
			matcher.appendReplacement(sb, value);
		}
		matcher.appendTail(sb);
		return (sb.toString());
	}
	
	private static String getImage(String name) {
		Image image = null;
		try {
			name = getOsImage(name);
			if ("userImage.jpg".equalsIgnoreCase(name)) {
				image = getUserImage();
				if (image != null) {
					name = "http://" + name;
					putCache (new URL(name), image);
					return name;
				}
				name = "default_user.jpg";
			}
			
			URL url = Logger.class.getResource("/" + name);
			if (url == null) {
				name = "unknown.jpg";
				url = Logger.class.getResource("/" + name);
			}
			if (image == null) {
				image = createImage(url);
			}
			name = "http://" + name;
			putCache(new URL(name), image);
		} catch (MalformedURLException e) {
			 e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return name;
	}
	
	/**
	 * Maps the placeholder to an image named after the OS; for example, "Mac OS X" becomes
	 * "mac_os_x.jpg" and "Windows 10" becomes "windows_10.jpg".
	 */
	private static String getOsImage(String name) {
		if (!"osImage.jpg".equals(name)) {
			return name;
		}
		name = System.getProperty("os.name");
		name = name.replaceAll("/|\\.|-| ", "_");
		return name.toLowerCase() + ".jpg";
	}
	
	/**
	 * Returns null when no profile picture path is found; otherwise loads it at the 96x96 size and
	 * scales it to 75x75 for the page.
	 */
	private static Image getUserImage() throws IOException {
		String path = null;
		try {
			path = UserProfilePicture.getPath();
		} catch (IOException e) {
			// No picture path is known on this system: no profile picture
		}
		if(path == null) {
			return null;
		}
		Image image = JFIF.getImage(new File(path), JFIF.SIZE_96x96);
		if (image != null) {
			image = resizeImage((BufferedImage) image, 75, 75);
		}
		return image;
	}
	
	/**
	 * Returns null if the image cannot be read.
	 */
	private static Image createImage(URL url) {
		java.awt.image.BufferedImage img = null;
		try {
			img = ImageIO.read(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img;
	}
	
	private static BufferedImage resizeImage(BufferedImage originalImage, int newWidth, int newHeight) {
		// Keeps the original pixel type and stretches the image to the target size without keeping
		// the aspect ratio.
		BufferedImage resizedImage = new BufferedImage(newWidth, newHeight, originalImage.getType());
		Graphics2D g = resizedImage.createGraphics();
		g.drawImage(originalImage, 0, 0, newWidth, newHeight, null);
		g.dispose();
		return resizedImage;
	}
}
