package com.tallebex.gps;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Merges the waypoints of several GPX files into the document of the first file by name, renames
 * geocache symbols, and writes the result to the output file.
 */
public class GPX {
	
	private static final String GEOCACHE_FOUND = "Geocache Found";
	private static final String GEOCACHE = "Geocache";
	private static final String FOUND_IT = "found it";
	private Document doc = null;
	private static String ADDED_TO = null;
	private static String AS = null;
	private static DataInputStream dis = null;
	
	private Node gpx = null;
	private List wpt = new ArrayList();
	private File outputFile = null;
	private File foundsFile = null;
	private String foundsCoding = "UTF8";
	private List founds = new ArrayList();
	private File[] inputFiles = new File[0];
	private Geocache geocache = Geocache.getInstance();

	private GPX(Waypoints parent) {
		this.outputFile = parent.getOutputFile();
		this.foundsFile = parent.isFoundsFileSelected() ? parent.getFoundsFile() : null;
		this.foundsCoding = parent.getFoundsCoding();
		this.inputFiles = parent.getInputFiles();
		ADDED_TO = new StringBuilder(" ").append(Logger.tran("ADDED_TO")).append(" ").toString();
		AS = new StringBuilder(" ").append(Logger.tran("AS")).append(" ").toString();
	}
	/**
	 * Connect waypoints to one gpx file.
	 * 
	 * @param parent {@link Waypoints}
	 */
	public static void join(final Waypoints parent) {
		new GPX(parent).join();
	}

	/**
	 * The founds list is read before any file is parsed, because getSymbol(File, String) checks it
	 * for every geocache waypoint. With no input files nothing is logged or written.
	 */
	private void join() {
		if(this.inputFiles.length < 1) {
			return;
		}
		try {
			// Sort input files by name:
			Arrays.sort(inputFiles, new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((File)o1).getName().compareTo(((File)o2).getName());
				}
			});
			Logger.messageTran("USED_INPUT_FILES");
			Logger.message(this.inputFiles[0].getParent());
			Logger.blankRow();
			// Read the found geocaches:
			this.setFounds();
			// Set output file and input what is needed from the first waypoint file:
			this.doc = setOutput(this.inputFiles[0]);	
			// Read from the rest waypoint files:
			for(int i = 1; i < this.inputFiles.length; i++) {
				this.wpt = getWaypointsFromFile(this.inputFiles[i]);
				if(this.wpt != null) {
					for(int j = 0; j < this.wpt.size(); j++) {
						if(this.wpt.get(j) != null) {
							// Each waypoint node still belongs to its own parsed document, so it
							// is deep-copied into this one first. DOM refuses to append a node
							// owned by another document.
							this.gpx.appendChild(this.doc.importNode((Node)this.wpt.get(j), true));
						}
					}
				}
			}
			// Save xml file:
			this.save();
			Logger.messageTran("ALL_WAYPOINTS_SAVED");
			Logger.message(outputFile.getAbsolutePath());
			Logger.blankRow();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
		}
		Logger.blankRow();
	}
	/**
	 * 
	 * @param xmlFile {@link File} to use.
	 * @return {@link Document} loaded.
	 */
	private Document setOutput(final File xmlFile) {
		if(xmlFile == null) { return null; }
		if(!xmlFile.exists()) { return null; }
		DocumentBuilderFactory dbFactory = null;
		DocumentBuilder dBuilder = null;
		NodeList nList = null;
		int nodes = 0;
    	int waypoints = 0;
		try {
	        dbFactory = DocumentBuilderFactory.newInstance();
	        dbFactory.isNamespaceAware();
	        // Do not resolve external entities or DTDs:
	        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(getDocument(xmlFile));
			this.gpx = doc.getDocumentElement();
			// Get childs of the document element:
			nList = this.gpx.getChildNodes();
			// Loop through all childs of the gpx:
			nodes = nList.getLength();
			for(int i = 0; i < nodes; i++) {
				Node node = nList.item(i);
				// Read only Elements:
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					// Only children tagged exactly "wpt" are kept, so other top-level elements of
					// the base file are removed from the output.
					if("wpt".equals(element.getTagName())) { // Waypoint is OK:
						wpt.add(element);
						waypoints++;
					} else { // Remove element which is not waypoint.
						gpx.removeChild(node);
						// The live child list shrank, so stay at the same index:
						i--;
						nodes--;
					}
				}
			}
			// This exception is caught at the end of this method, so it only produces a log line.
			if(wpt.size() < 1) {
				throw new Exception("No any waypoint found, something is wrong...");
			}
			// Changing the symbolization:
			for(int i = 0; i < wpt.size(); i++) {
				Element sym = getSymbol((Node) wpt.get(i));
				if(isGeocache(sym)) { 
					String type = getType((Node) wpt.get(i));
					String symbol = getSymbol(xmlFile, type);
					sym.setTextContent(symbol);
					Logger.message(new StringBuilder(xmlFile.getName()).append(" ").append(type).append(AS)
								.append(sym.getTextContent()).append(ADDED_TO).append(outputFile.getName()).toString());
				} else {
					Logger.message(new StringBuilder(xmlFile.getName()).append(" ")
										.append(sym == null ? "" : sym.getTextContent()).append(ADDED_TO).append(outputFile.getName()).toString());
				}
			}
	    } catch (ParserConfigurationException e) {
			e.printStackTrace();
			Logger.error(new StringBuilder(xmlFile.getName()).append(" ").append(e.getMessage()).toString());
	    } catch (SAXException e) {
	    	e.printStackTrace();
	    	Logger.error(new StringBuilder(xmlFile.getName()).append(" ").append(e.getMessage()).toString());
	    } catch (IOException e) {
	    	e.printStackTrace();
	    	Logger.error(new StringBuilder(xmlFile.getName()).append(" ").append(e.getMessage()).toString());
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	Logger.error(new StringBuilder(xmlFile.getName()).append(" ").append(e.getMessage()).toString());
	    }
		return doc;
	}
	/**
	 * Find waypoints element in xmlFile.
	 * 
	 * @param xmlFile {@link File}.
	 * @return {@link List} its elements are {@link Node} what are {@link Element} in the same time.
	 */
	private List getWaypointsFromFile(final File xmlFile) {
		Element gpx = null;
		List wpt = new ArrayList();
		NodeList nl = null;
		DocumentBuilderFactory dbFactory = null;
		DocumentBuilder dBuilder = null;
		Document doc = null;
		if(xmlFile == null) { return wpt; }
		if(!xmlFile.exists()) { return wpt; }
		try {
	        dbFactory = DocumentBuilderFactory.newInstance();
	        dbFactory.isNamespaceAware();
	        // Do not resolve external entities or DTDs:
	        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(getDocument(xmlFile));
			gpx = doc.getDocumentElement();
			// Get waypoints from the file:
			nl = gpx.getElementsByTagName("wpt");
			// Loop through waypoints:
			for(int i = 0; i < nl.getLength(); i++) {
				Element sym = getSymbol(nl.item(i));
				if(isGeocache(sym)) {
					String type = getType(nl.item(i));
					String symbol = getSymbol(xmlFile, type);
					sym.setTextContent(symbol);
					Logger.message(new StringBuilder(xmlFile.getName()).append(" ").append(type).append(AS)
								.append(sym.getTextContent()).append(ADDED_TO).append(outputFile.getName()).toString());
				} else {
					Logger.message(new StringBuilder(xmlFile.getName()).append(" ")
								.append(sym == null ? "" : sym.getTextContent()).append(ADDED_TO).append(outputFile.getName()).toString());
				}
				wpt.add(nl.item(i));				
			}
	    } catch (ParserConfigurationException e) {
			e.printStackTrace();
			Logger.error(new StringBuilder(xmlFile.getName()).append(" ").append(e.getMessage()).toString());
	    } catch (SAXException e) {
	    	e.printStackTrace();
	    	Logger.error(new StringBuilder(xmlFile.getName()).append(" ").append(e.getMessage()).toString());
	    } catch (IOException e) {
	    	e.printStackTrace();
	    	Logger.error(new StringBuilder(xmlFile.getName()).append(" ").append(e.getMessage()).toString());
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	Logger.error(new StringBuilder(xmlFile.getName()).append(" ").append(e.getMessage()).toString());
	    }
		return wpt;
	}
	/**
	 * Get name of a file without the extension.
	 * 
	 * @param file
	 * @return {@link String} name of the given file without extension.
	 */
	private String getName(File file) {
		// The name must contain a dot: "GC12AB.gpx" gives "GC12AB", and "a.b.gpx" gives "a.b".
		return file.getName().substring(0, file.getName().lastIndexOf('.'));
	}
	/**
	 * Test whether the symbol is a geocache symbol.
	 * 
	 * @param symbol
	 * @return <code>true</code> if the symbol is Geocache or Geocache Found.
	 */
	private boolean isGeocache(Element symbol) {
		if(symbol == null) { return false; }
		if(GEOCACHE.equalsIgnoreCase(symbol.getTextContent())) {
			return true;
		} else if(GEOCACHE_FOUND.equalsIgnoreCase(symbol.getTextContent())) {
			return true;
		}
		return false;
	}
	/**
	 * Get <code>element sym</code> from the given waypoint.
	 * 
	 * @param wp {@link Node} waypoint.
	 * 
	 * @return {@link Element} of the xml <code>sym</code>
	 */
	private Element getSymbol(final Node wp) {
		if(wp == null) { return null; }
		// The search covers all descendants. A waypoint with no sym, or with more than one, gets
		// no symbol element.
		if(((Element)wp).getElementsByTagName("sym").getLength() != 1) {
			return null;
		}
		return (Element) ((Element)wp).getElementsByTagName("sym").item(0);
	}
	/**
	 * Get <code>type</code> from the given node.
	 * If there is not exactly one type element, return <code>null</code>.
	 * 
	 * @param wp {@link Node}
	 * @return {@link String} node text value in lower case, without the 'geocache|' prefix.
	 */
	private String getType(final Node wp) {
		if(wp == null) { return null; }
		Element wpe = (Element)wp;
		if(wpe.getElementsByTagName("type").getLength() != 1) {
			return null;
		}
		// Lower-casing comes first, so the prefix is removed in any case: "Geocache|Multi-cache"
		// gives "multi-cache".
		return wpe.getElementsByTagName("type").item(0).getTextContent().trim().toLowerCase().replace("geocache|", "");
	}
	/**
	 * Get map symbol from the given geocaching type.
	 * 
	 * @param file {@link File}
	 * @param type {@link String}
	 * @return {@link String}
	 */
	private String getSymbol(final File file, String type) {
		// The input file name is taken as a geocache code. If "GC12AB.gpx" matches "gc12ab" in the
		// founds file, every geocache waypoint of that file maps as "found it" instead of its own
		// type.
		String fname = getName(file);
		if(fname != null && founds.contains(fname.toLowerCase())) {
			type = FOUND_IT;
		}
		return this.geocache.getMapSymbol(type);
	}
	/**
	 * Read the file with found geocaches and collect the codes of those marked 'found it'.
	 * The founds file must be in csv format, e.g.:
	 * P0281281,This is Geocache name,Found it,This is comment...
	 * File columns: Code, Name, Found, Comments
	 */
	private void setFounds() {
		// With no founds file, founds keeps its earlier contents. Lines are split on every comma
		// with no quoting, so a name containing a comma moves the found flag out of the third
		// column.
		if(this.foundsFile == null) { return; }
		if(!this.foundsFile.exists()) { return; }
		this.founds = new ArrayList();
		BufferedReader br = null;
		String line = null;
		ArrayList rows = new ArrayList();
		String[] parts = new String[0];
		try {
		    // An unknown charset name throws UnsupportedEncodingException, which is an IOException
		    // and is logged below.
		    br = new BufferedReader(new InputStreamReader(new FileInputStream(this.foundsFile), this.foundsCoding));
		    // Read rows from the file:
		    while ((line = br.readLine()) != null) {
		    	rows.add(line);
		    }
		    // Collect codes of the found geocaches:
		    for(int i = 0; i < rows.size(); i++) {
		    	System.out.println((String)rows.get(i));
		    	parts = ((String)rows.get(i)).split(",");
		    	// The type is the 3rd column:
		    	if(parts.length > 2 && FOUND_IT.equalsIgnoreCase(parts[2].trim())) {
		    		this.founds.add(parts[0].trim().toLowerCase());
		    	}
		    }

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
		} finally {
		    try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Logger.error(e.getMessage());
			}
		}
	}

	/**
	 * A null document throws here and join catches it. The default transformer adds no
	 * indentation, so the output keeps the whitespace collapsed by getDocument.
	 */
	private void save() throws Exception {
		if(this.doc == null) {
			throw new Exception("Cannot save a empty xml document.");
		}
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(this.doc);
		StreamResult result = new StreamResult(this.outputFile);
		transformer.transform(source, result);
	}
	/**
	 * Read a file and collapse its whitespace.
	 * 
	 * @param f {@link File} input file
	 * @throws IOException
	 * @return {@link InputSource} from string reader.
	 */
	public static InputSource getDocument(final File f) throws IOException {
		// The whole file goes into one array, so its size is checked against the heap free right
		// now.
		if((int)f.length() > Runtime.getRuntime().freeMemory()) {
			throw new IOException(new StringBuilder("Not enough memory to load ").append(f.getAbsolutePath()).toString());
		}
		byte[] data = new byte[(int)f.length()];
		dis = new DataInputStream(new FileInputStream(f));
		try {
			dis.readFully(data);
		} finally {
			dis.close();
		}
		// The parser receives characters, so it cannot read the encoding itself: the bytes are
		// decoded with the one named in the XML declaration, or UTF-8 when none is named.
		Matcher encoding = Pattern.compile("<\\?xml[^>]*encoding=[\"']([^\"']+)[\"']").matcher(new String(data, "ISO-8859-1"));
		String out = new String(data, encoding.find() ? encoding.group(1) : "UTF-8");
		InputSource is = new InputSource();
		// Every whitespace run, also inside text, becomes one space, and "> <" then becomes "><".
		// For example, "<wpt>\n  <sym>" becomes "<wpt><sym>".
		is.setCharacterStream(new StringReader(Pattern.compile("\\s+|\\r+|\\n+|\\t+", Pattern.MULTILINE)
					.matcher(out.trim()).replaceAll(" ")
					.replaceAll("> <", "><")));
		return is;
	}
}
