/*
 * Builds the desktop system-tray icon and its popup menu, which offers an about dialog, an update
 * check, a diagnosis report, HTTP proxy settings and shutdown. The embedded web server's port is
 * recorded when Spring publishes the server-initialized event, and the about dialog displays it.
 * Each menu action calls into one injected collaborator. addTrayIcon also registers a JVM shutdown
 * hook that clears every tray icon on exit.
 */
package fr.solmedex.clients.system;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.install4j.api.launcher.Variables;

import fr.solmedex.clients.configuration.I4jConfiguration;
import fr.solmedex.clients.diagnosis.DevboxDiagnosisScanner;
import fr.solmedex.clients.diagnosis.DiagnostiquePanel;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.IOException;
import java.io.InputStream;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.info.InfoProperties;
import org.springframework.boot.web.servlet.context.ServletWebServerInitializedEvent;
import org.springframework.context.ApplicationListener;

public class DevBoxSystrayManager implements ApplicationListener<ServletWebServerInitializedEvent> {
    private static final Logger log = LoggerFactory.getLogger(DevBoxSystrayManager.class);

    @Autowired
    private InfoProperties infoProperties;
    @Autowired
    private ShutdownManager shutdownManager;
    @Autowired
    private I4jConfiguration i4jConfiguration;
    @Autowired
    private DevboxDiagnosisScanner devboxDiagnosisScanner;
    @Autowired
    private  ObjectMapper objectMapper;
    @Autowired
    private HttpProxyManager httpProxyManager;

    /**
     * Stays 0 until onApplicationEvent has run, so an about dialog opened earlier shows port 0.
     */
    private int serverPort;
    

	@Override
	public void onApplicationEvent(ServletWebServerInitializedEvent event) {
		this.serverPort = event.getWebServer().getPort();
	}

	/**
	 * Returns the first icon in this JVM's tray, or null when none is registered. An unsupported
	 * tray raises UnsupportedOperationException, which is not caught here.
	 */
	public TrayIcon findPreviousRegisteredTrayIcon(){
        TrayIcon[] trayIcons = SystemTray.getSystemTray().getTrayIcons();
        if(trayIcons.length > 0){
            return trayIcons[0];
        }
        return null;
    }
    public void unregisterPreviousTrayIcons(){
        log.info("unregisterPreviousTrayIcons()");
        try {
            TrayIcon[] trayIcons = SystemTray.getSystemTray().getTrayIcons();
            // Removes every icon. On a platform without tray support, the method returns quietly
            // instead.
            Stream.of(trayIcons)
                    .forEach(i -> SystemTray.getSystemTray().remove(i));
        }
        catch(UnsupportedOperationException ex) {
            return;
        }
    }
    public TrayIcon addTrayIcon(){
        log.info("addTrayIcon()");
        try {
            // The buffer is sized by available() and filled by a single read call.
            InputStream in = DevBoxSystrayManager.class.getClassLoader().getResourceAsStream("images/16X16.png");
            byte[] content = new byte[in.available()];
            in.read(content);
            in.close();
            String info = infoProperties.get("version");
            // With version "1.2.0" this gives "DevBox-Santé® - 1.2.0" plus a trailing newline. The
            // same title is used for the tooltip and for every dialog.
            String title = "DevBox-Sant\u00e9\u00ae - "+info +"\n";
            ImageIcon imageIcon =  new ImageIcon(content, title);
            Image image = imageIcon.getImage();
            TrayIcon trayIcon = new TrayIcon(image);
            trayIcon.setToolTip(title);
            trayIcon.setImageAutoSize(true);
            PopupMenu popupMenu = new PopupMenu();
            MenuItem aPropos = new MenuItem("\u00c0 propos");
            popupMenu.add(aPropos);
            // Each click builds a new non-modal dialog, so other windows stay usable while it is
            // open.
            aPropos.addActionListener((evt) -> {
                JOptionPane pane = new JOptionPane(getMessage(), JOptionPane.INFORMATION_MESSAGE,
                      JOptionPane.DEFAULT_OPTION, imageIcon, null, null);
                JDialog dialog = pane.createDialog(pane, title);
                dialog.setModal(false);
                dialog.setVisible(true);
            });
            
            MenuItem checkUpdate = new MenuItem("V\u00e9rifier mise \u00e0 jour");
            popupMenu.add(checkUpdate);
            checkUpdate.addActionListener((evt) -> {
            	// Feedback is shown only when checkAndForceUpdate returns false, meaning no update
            	// is needed. Otherwise this listener displays nothing.
            	boolean  needUpdate = i4jConfiguration.checkAndForceUpdate();
            	if(!needUpdate) {
            		JOptionPane pane = new JOptionPane("Version \u00e0 jour.", JOptionPane.INFORMATION_MESSAGE,
                            JOptionPane.DEFAULT_OPTION, imageIcon, null, null);
                    JDialog dialog = pane.createDialog(pane, title);
                    dialog.setModal(false);
                    dialog.setVisible(true);

            	}
            });
            
            MenuItem diagnosis = new MenuItem("Diagnostique");
            popupMenu.add(diagnosis);
            diagnosis.addActionListener((evt) -> {
            	// check() runs on the AWT event thread outside the try block, so its exceptions
            	// are not logged here. Only serialization and panel errors reach the catch.
            	DevboxDiagnosisScanner.DbxScanReport report = devboxDiagnosisScanner.check();
            	try{
            		log.debug("report complete");
            		String reportAsString = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(report);
            		log.debug("open diagnostique Panel");
            		JOptionPane.showMessageDialog(null, 
            				new DiagnostiquePanel(reportAsString,report), "Diagnostique", JOptionPane.INFORMATION_MESSAGE);
            	}
            	catch(Throwable ex) {
            		log.error(ex.getMessage(),ex);
            	}
                
                
            });
            MenuItem proxy = new MenuItem("Proxy Http");
            popupMenu.add(proxy);
            proxy.addActionListener((evt) ->{
            	// The panel is prefilled from the current proxy system properties. Changes are
            	// saved only when the user presses OK.
            	ProxyConfigurationPanel proxyConfigurationPanel = new ProxyConfigurationPanel(httpProxyManager.getInfo());
            	int result = JOptionPane.showConfirmDialog(null,
            			proxyConfigurationPanel ,"Configuration",JOptionPane.OK_CANCEL_OPTION);
            	if(result == JOptionPane.OK_OPTION) {
            		HttpProxyManager.ProxyInfo proxyInfo = proxyConfigurationPanel.getProxyInfo();
            		log.debug("Save proxy {}", proxyInfo);
            		httpProxyManager.save(proxyInfo);
            	}
            });
            MenuItem exitItem = new MenuItem("Arr\u00e9ter DevBox-Sant\u00e9");
            exitItem.addActionListener((evt) -> {
                // The icon is removed before performShutdown, so the tray entry disappears even if
                // shutdown takes time.
                SystemTray.getSystemTray().remove(trayIcon);
                shutdownManager.performShutdown();
            });
            popupMenu.add(exitItem);
            
            trayIcon.setPopupMenu(popupMenu);
            SystemTray.getSystemTray().add(trayIcon);
            // Each successful call adds one more hook. At JVM exit, the hook removes all tray
            // icons and not just this one.
            Runtime.getRuntime().addShutdownHook(new Thread(() ->{
                log.info("Shutdown detected");
                unregisterPreviousTrayIcons();
            }));
            return trayIcon;
        }catch(UnsupportedOperationException | AWTException | IOException ex){
            log.error(ex.getMessage(), ex);
        }

        return null;
    }
 

    /**
     * Builds the about text from the version, the installer's compiler variables and the server
     * port. If those variables cannot be read, an IOException leaves "No install information" in
     * place. With port 8080, the text ends "Port HTTP : 8080", where the separator is a
     * non-breaking space.
     */
    private String getMessage() {
    	String installInfo = "No install information";
    	try {
			installInfo = Variables.getCompilerVariable("installer.shortName")+" - "+Variables.getCompilerVariable("installer.env");
		}
    	catch (IOException e) {
			log.error(e.getMessage());
		}
    	return "DevBox-Sant\u00e9\u00ae - "+infoProperties.get("version")+"\n\n\n\t"+
    		       installInfo+
    		"\n\n\t Port HTTP :\u00a0"+serverPort+"\n";
    }

}
