/*
 * Builds the application's menu bar and turns menu choices into calls on the Waypoints window that
 * owns it. The constructor makes the File and Others menus, gives each item an action command, and
 * registers this object as the only action and menu listener. actionPerformed dispatches on that
 * command string: it opens file choosers and passes the chosen files back to the parent, or starts
 * the parent's join and launch actions. menuSelected refreshes the File menu each time it opens,
 * enabling or disabling items from the parent's current checks.
 */
package com.tallebex.gps;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public class Menu extends JMenuBar implements MenuListener, ActionListener { 

  private static final long serialVersionUID = 5452489615907020784L;

  /**
   * Action command set only on the File menu, so that menuSelected can tell that menu apart from
   * the others that share this listener.
   */
  public static final String CHECK_JOIN = "CHECK_JOIN";
  public static final String GET_INPUT_FILES = "GET_INPUT_FILES";
  public static final String GET_OUTPUT_FILE = "GET_OUTPUT_FILE";
  public static final String GET_FOUNDS_FILE = "GET_FOUNDS_FILE";
  public static final String RUN_MAP_SOURCE  = "RUN_MAP_SOURCE";
  public static final String RUN_BASE_CAMP   = "RUN_BASE_CAMP";  
  public static final String JOIN_FILES      = "JOIN_FILES";
  public static final String EXIT            = "EXIT";
  public static final String LANGUAGES       = "LANGUAGES";
  public static final String LANGUAGE        = "LANGUAGE";  
  public static final String GET_MAP_SOURCE  = "GET_MAP_SOURCE";
  public static final String GET_BASE_CAMP   = "GET_BASE_CAMP";
  public static final String HELP            = "HELP";  
  public static final String ABOUT           = "ABOUT";
  
  /**
   * Owning window: it supplies the labels' language list, directories and checks, and it receives
   * every selected file and action.
   */
  private Waypoints parent = null;
  

  /**
   * Item order in the File menu is relied on by menuSelected, which addresses items by index, so
   * any item or separator added here shifts those indices.
   */
  public Menu(Waypoints parent) {
    
    this.parent = parent;   
    String[] definedLanguages = parent.getDefinedLanguages();
    
    // menu FILE
    
    JMenu file   = null;
    JMenuItem it = null;
    
    file = new JMenu(Logger.tran("FILE"));
    // The translated letter is parsed by KeyStroke.getKeyStroke(String) into a key code, so each
    // translation of these mnemonic keys must be a string that parser accepts, such as "F" giving
    // VK_F.
    file.setMnemonic(KeyStroke.getKeyStroke(Logger.tran("F")).getKeyCode());
    file.addMenuListener(this);
    file.setActionCommand(CHECK_JOIN);
    add(file);
    
    it = new JMenuItem(Logger.tran("GET_INPUT_FILES"));    
    it.setMnemonic(KeyStroke.getKeyStroke(Logger.tran("I")).getKeyCode());
    it.setToolTipText(Logger.tran("SELECT_GEOCACHES_TO_JOIN"));
    it.addActionListener(this);
    it.setActionCommand(GET_INPUT_FILES);
    file.add(it);
    
    it = new JMenuItem(Logger.tran("GET_OUTPUT_FILE"));        
    it.setMnemonic(KeyStroke.getKeyStroke(Logger.tran("O")).getKeyCode());
    it.setToolTipText(Logger.tran("SELECT_OUTPUT_FILE"));
    it.addActionListener(this);
    it.setActionCommand(GET_OUTPUT_FILE);
    file.add(it);
    
    it = new JMenuItem(Logger.tran("GET_FOUNDS_FILE"));    
    it.setMnemonic(KeyStroke.getKeyStroke(Logger.tran("U")).getKeyCode());
    it.setToolTipText(Logger.tran("SELECT_FOUNDS_FILE"));
    it.addActionListener(this);
    it.setActionCommand(GET_FOUNDS_FILE);
    file.add(it);  
    
    // Separators take an index in the menu too: they sit at 3, 5, 7 and 9, which puts JOIN_FILES
    // at 4, RUN_MAP_SOURCE at 6 and RUN_BASE_CAMP at 8.
    file.addSeparator();    
    
    it = new JMenuItem(Logger.tran("JOIN_FILES"));
    it.setMnemonic(KeyStroke.getKeyStroke(Logger.tran("J")).getKeyCode());
    it.addActionListener(this);
    it.setActionCommand(JOIN_FILES);
    file.add(it);
    
    file.addSeparator();
    
    it = new JMenuItem(Logger.tran("RUN_MAP_SOURCE"));
    it.setMnemonic(KeyStroke.getKeyStroke(Logger.tran("M")).getKeyCode());
    it.addActionListener(this);
    it.setActionCommand(RUN_MAP_SOURCE);
    file.add(it);
    
    file.addSeparator();
    
    it = new JMenuItem(Logger.tran("RUN_BASE_CAMP"));
    it.setMnemonic(KeyStroke.getKeyStroke(Logger.tran("B")).getKeyCode());
    it.addActionListener(this);
    it.setActionCommand(RUN_BASE_CAMP);
    file.add(it);
    
    file.addSeparator();

    it = new JMenuItem(Logger.tran("EXIT"));
    it.setMnemonic(KeyStroke.getKeyStroke(Logger.tran("X")).getKeyCode());
    it.setToolTipText(Logger.tran("APP_END"));
    it.addActionListener(this);
    it.setActionCommand(EXIT);
    file.add(it);    

    // menu OTHERS
    
    JMenu others = null;    
    others = new JMenu(Logger.tran("OTHERS"));
    others.setMnemonic(KeyStroke.getKeyStroke(Logger.tran("O")).getKeyCode());
    others.addMenuListener(this);
    add(others);    
    JMenu submenu = new JMenu(Logger.tran("LANGUAGE"));    
    submenu.setMnemonic(KeyStroke.getKeyStroke(Logger.tran("L")).getKeyCode());
    submenu.addMenuListener(this);
    submenu.setActionCommand(LANGUAGES);
    // With fewer than two languages there is nothing to switch to, so the submenu is shown greyed
    // out.
    if (definedLanguages.length < 2) {
      submenu.setEnabled(false);
    }
    others.add(submenu);

    if (definedLanguages != null) {
      for (int i = 0; i < definedLanguages.length; i ++) {
        // if flag defined
        String res = "/flag_[LANG].jpg".replace("[LANG]", definedLanguages[i]);
        if (getClass().getResource(res) != null) {
          it = new JMenuItem(Logger.tran(definedLanguages[i]), new ImageIcon(getClass().getResource(res)));
          // The language code is kept as the component name because the label is translated;
          // actionPerformed reads it back to pass to setUserLang.
          it.setName(definedLanguages[i]);
          it.addActionListener(this);
          it.setActionCommand(LANGUAGE);
          it.setEnabled(true);
          // The language already in use is disabled so it cannot be picked again; the match
          // ignores case.
          if (definedLanguages[i].equalsIgnoreCase(parent.getUserLang())) {
            it.setEnabled(false);
          }
          submenu.add(it);
        }
      }
    }
    
    it = new JMenuItem(Logger.tran("GET_MAP_SOURCE"));
    it.setMnemonic(KeyStroke.getKeyStroke(Logger.tran("M")).getKeyCode());
    it.addActionListener(this);
    it.setToolTipText(Logger.tran("GET_MAP_SOURCE_TXT"));
    it.setActionCommand(GET_MAP_SOURCE);
    others.add(it);    

    it = new JMenuItem(Logger.tran("GET_BASE_CAMP"));
    it.setMnemonic(KeyStroke.getKeyStroke(Logger.tran("B")).getKeyCode());
    it.addActionListener(this);
    it.setToolTipText(Logger.tran("GET_BASE_CAMP_TXT"));
    it.setActionCommand(GET_BASE_CAMP);    
    others.add(it);    

    it = new JMenuItem(Logger.tran("HELP"));
    it.setMnemonic(KeyStroke.getKeyStroke(Logger.tran("H")).getKeyCode());
    it.addActionListener(this);
    it.setActionCommand(HELP);    
    others.add(it);
    
    it = new JMenuItem(Logger.tran("ABOUT"));
    it.setMnemonic(KeyStroke.getKeyStroke(Logger.tran("A")).getKeyCode());
    it.addActionListener(this);
    it.setActionCommand(ABOUT);
    others.add(it);

  }  

  
  @Override
  public void actionPerformed(ActionEvent e) {
    // Commands are compared ignoring case, and the first matching branch wins.
    if (GET_INPUT_FILES.equalsIgnoreCase(e.getActionCommand())) {
      // The parent's extension may carry a dot, so ".gpx" becomes "gpx", which is the form
      // FileNameExtensionFilter expects.
      String extension = parent.getExtension().replace(".","");
      JFileChooser chooser = new JFileChooser();
      FileNameExtensionFilter filter = new FileNameExtensionFilter(Logger.tran("GEOCACHES_FILES") + " *." + extension, extension);
      chooser.setFileFilter(filter);
      chooser.setMultiSelectionEnabled(true);
      if (parent.getInputDir() != null) {
        chooser.setCurrentDirectory(parent.getInputDir());  
      }
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        // Several input files can be chosen at once; cancelling the dialog leaves the previous
        // selection unchanged.
        parent.setInputFiles(chooser.getSelectedFiles());
      }
    } else
    if (GET_OUTPUT_FILE.equalsIgnoreCase(e.getActionCommand())) {
      // get *.gpx
      JFileChooser chooser = new JFileChooser();
      FileNameExtensionFilter filter = new FileNameExtensionFilter(Logger.tran("JOINED_GEOCACHES_FILES") + " *.gpx", "gpx");
      chooser.setFileFilter(filter);
      chooser.setMultiSelectionEnabled(false);
      if (parent.getOutputDir() != null) {
        chooser.setCurrentDirectory(parent.getOutputDir());  
      }
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        parent.setOutputFile(chooser.getSelectedFile());
        // The selected flag is set only when the dialog is approved, so a cancel keeps both the
        // earlier file and the earlier flag.
        parent.setOutFileSelected(true);
      }
    } else
    if (GET_FOUNDS_FILE.equalsIgnoreCase(e.getActionCommand())) {
      // get *.txt
      JFileChooser chooser = new JFileChooser();
      FileNameExtensionFilter filter = new FileNameExtensionFilter(Logger.tran("FILE_WITH_GEOCACHES_FOUNDS") + " *.txt", "txt");
      chooser.setFileFilter(filter);
      chooser.setMultiSelectionEnabled(false);
      if (parent.getFoundsDir() != null) {
        chooser.setCurrentDirectory(parent.getFoundsDir());
      }
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        parent.setFoundsFile(chooser.getSelectedFile());
        parent.setFoundsFileSelected(true);
      }
    } else
    if (JOIN_FILES.equalsIgnoreCase(e.getActionCommand())) {
      parent.join();
    } else
    if (RUN_MAP_SOURCE.equalsIgnoreCase(e.getActionCommand())) {
      parent.runMapSource();
    } else
    if (RUN_BASE_CAMP.equalsIgnoreCase(e.getActionCommand())) {
      parent.runBaseCamp();
    } else
    if (EXIT.equalsIgnoreCase(e.getActionCommand())) {
      // Closing the main window is how the program exits from this menu.
      parent.dispose();
    } else
    if (LANGUAGE.equalsIgnoreCase(e.getActionCommand())) {
      JMenuItem it = (JMenuItem)e.getSource();
      // A language item's parent is the submenu's popup, whose children are all the language items
      // made in the constructor, so the cast to JMenuItem holds for each of them.
      JPopupMenu submenu = (JPopupMenu)it.getParent(); 
      Component[] comp = submenu.getComponents();
      // Every language is re-enabled first; then only the newly chosen one is disabled, which
      // keeps exactly one language greyed out.
      for (int i = 0; i < comp.length; i ++) {
        ((JMenuItem)comp[i]).setEnabled(true);
      }
      parent.setUserLang(it.getName());
      it.setEnabled(false);
    } else
    if (LANGUAGE.equalsIgnoreCase(e.getActionCommand())) {      
      return;
    } else
    if (GET_MAP_SOURCE.equalsIgnoreCase(e.getActionCommand())) {
      JFileChooser chooser = new JFileChooser();
      // Only .exe files are offered for the external map program; the chosen file is stored on the
      // parent, which later decides whether RUN_MAP_SOURCE is enabled.
      FileNameExtensionFilter filter = new FileNameExtensionFilter(Logger.tran("MAP_SOURCE_FILE") + ".exe", "exe");
      chooser.setFileFilter(filter);
      chooser.setMultiSelectionEnabled(false);
      if (parent.getMapSourceDir() != null) {
        chooser.setCurrentDirectory(parent.getMapSourceDir());
      }
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        parent.setMapSourceFile(chooser.getSelectedFile());
      }
    } else
    if (GET_BASE_CAMP.equalsIgnoreCase(e.getActionCommand())) {
      JFileChooser chooser = new JFileChooser();
      FileNameExtensionFilter filter = new FileNameExtensionFilter(Logger.tran("BASE_CAMP_FILE") + ".exe", "exe");
      chooser.setFileFilter(filter);
      chooser.setMultiSelectionEnabled(false);
      if (parent.getBaseCampDir() != null) {
        chooser.setCurrentDirectory(parent.getBaseCampDir());
      }
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        parent.setBaseCampFile(chooser.getSelectedFile());
      }
    } else
    if (HELP.equalsIgnoreCase(e.getActionCommand())) {
      Logger.help();
    } else 
    if (ABOUT.equalsIgnoreCase(e.getActionCommand())) {
      Logger.about();
    }
    
  }


  @Override
  public void menuCanceled(MenuEvent e) {
  }


  @Override
  public void menuDeselected(MenuEvent e) {
  }


  @Override
  public void menuSelected(MenuEvent e) {
    // Logger.clean() runs whenever any menu that registered this listener opens; the item refresh
    // below applies only to the File menu.
    if (e == null) return;
    JMenu menu = (JMenu)e.getSource();
    Logger.clean();    
    
    if (CHECK_JOIN.equals(menu.getActionCommand())) {    
      // JOIN_FILES, at index 4, is enabled only while the parent reports that the join can run,
      // and its tooltip says why it is or isn't available.
      if (parent.checkJoin()) {
        menu.getItem(4).setEnabled(true);
        menu.getItem(4).setToolTipText(Logger.tran("JOIN_INPUT_FILES"));
      } else {
        menu.getItem(4).setEnabled(false);
        menu.getItem(4).setToolTipText(Logger.tran("SELECT_INPUT_BEFORE_JOIN"));
      }
      // RUN_MAP_SOURCE pokud je MAP Source zadan
      if (parent.checkMapSource() == null) {
        menu.getItem(6).setEnabled(true);
        menu.getItem(6).setToolTipText(Logger.tran("RUN_MAP_SOURCE_TXT"));
      } else {
        menu.getItem(6).setEnabled(false);
        menu.getItem(6).setToolTipText(parent.checkMapSource());
      }
          
      // RUN_BASE_CAMP pokud je BaseCamp zadan
      if (parent.checkBaseCamp() == null) {
        menu.getItem(8).setEnabled(true);
        menu.getItem(8).setToolTipText(Logger.tran("RUN_BASE_CAMP_TXT"));
      } else {
        menu.getItem(8).setEnabled(false);
        menu.getItem(8).setToolTipText(parent.checkBaseCamp());
      } 
    }
  }


}
