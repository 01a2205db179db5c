/*
 * Runs the application lifecycle and its top-level navigation. The constructor resolves the server
 * address and loads stored configuration and service data into static fields that other screens
 * read. startApp then picks the first screen from that state: registration when no paynetId is
 * stored, key generation when no "keys" record store exists, a password form when protection is
 * on, and otherwise the main menu. commandAction handles exit, the about alert, password login and
 * main-menu selections, and hands each menu item to its own screen object with mainMenu as the
 * screen to return to.
 */
package com.midevex;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.ConfigScreen;
import unnamed.ConfigStore;
import unnamed.Alerts;
import unnamed.BluetoothPrinter;
import unnamed.CategoryScreen;
import unnamed.HexCodec;
import unnamed.KeyGenerationScreen;
import unnamed.KeyManager;
import unnamed.KeyPhraseScreen;
import unnamed.PaymentScreen;
import unnamed.RegistrationScreen;
import unnamed.Sha256Digest;
import unnamed.ServiceInfoStore;
import unnamed.StatementScreen;

/**
 * Paynet Mobile class.  Provides user interface and processing
 * for the Paynet Mobile application.
 */
public class PaynetMobile extends MIDlet implements CommandListener {
    private Display display = null;

    private List mainMenu = new List("Asosiy menyu", List.IMPLICIT);
    private Form authForm = new Form("Avtorizatsiya");
    private Form exitForm = new Form("Chiqish");
    private TextField passwordField = new TextField("Parol", "", 10,
            TextField.PASSWORD);

    private Command exitCommand = new Command("Chiqish", Command.EXIT, 1);
    private Command aboutCommand = new Command("Dastur haqida",
            Command.HELP, 30);
    private Command loginCommand = new Command("Kirish", Command.OK, 1);

    /**
     * These are static so screens and the request thread can reach the shared configuration, keys,
     * catalog data, server address and printer without holding a reference to this MIDlet.
     */
    public static ConfigStore configData = ConfigStore.getInstance();
    public static KeyManager keyStore = KeyManager.getInstance();
    public static Vector categoryList = new Vector();
    public static Vector vendorList = new Vector();
    public static Vector serviceList = new Vector();
    public static Hashtable serviceTypeList = new Hashtable();
    public static Hashtable preChequeInfoList = new Hashtable();
    public static Hashtable chequeInfoList = new Hashtable();
    public static String server;
    public static String imei;
    public static BluetoothPrinter printer = null;

    /**
     * Constructs the MIDlet.
     */
    public PaynetMobile() {
         display = Display.getDisplay(this);

        // Try to get the default server. If it isn't specified, then
        // use the hardcoded one.
        server = getAppProperty("Server");
        if (server == null) {
            server = "http://paynet-server.example";
        }

        // Load configuration variables.
        configData.load();

        // Loaded once at construction rather than in startApp, so resuming after a pause does not
        // reload it.
        ServiceInfoStore.loadServiceInfo();
    }

    /**
     * Called when the MIDlet is launched.  Based on information known by
     * this MIDlet the correct initial UI entry point is determined.
     */
    protected void startApp() {
        // startApp can run again after a pause, so the form is cleared first; without this the
        // message would be appended once per resume.
        exitForm.deleteAll();
        // exitForm is passed to the registration and key-generation screens, and its only command
        // ends the application.
        exitForm.addCommand(exitCommand);
        exitForm.append("Ro'yhatdan o'tish bajarilmadi.");
        exitForm.setCommandListener(this);

        // The checks run in order: registration comes before key generation, and the password
        // prompt appears only once both are done.
        if (configData.paynetId == null) {
            buildMainMenu();
            RegistrationScreen registration =
                    new RegistrationScreen(mainMenu, exitForm, display);
            registration.show();
        } else if (!KeyManager.hasKeyStore()) {
            buildMainMenu();
            KeyGenerationScreen keyGeneration =
                    new KeyGenerationScreen(mainMenu, exitForm, display);
            keyGeneration.show();
        } else if (configData.passwordProtected == 1) {
            // An Item can belong to only one Form, and appending passwordField again on a later
            // resume would fail, so the form is emptied first.
            authForm.deleteAll();
            authForm.append(passwordField);
            authForm.addCommand(loginCommand);
            authForm.addCommand(exitCommand);
            authForm.setCommandListener(this);
            display.setCurrent(authForm);
        } else {
            buildMainMenu();
            display.setCurrent(mainMenu);
        }
    }

    /**
     * Called when the MIDlet is temporarily paused.
     */
    protected void pauseApp() {
        // unused
    }


    /**
     * Called when the MIDlet is destroyed.
     *
     * @param   unconditional flag to force destruction
     */
    protected void destroyApp(boolean unconditional) {
        // unused
    }

    /**
     * Handles commands executed by the user, inclusive menu selection.
     *
     * @param   cmd command that was selected
     * @param   s   Displayable object that is currently active
     */
    public void commandAction(Command cmd, Displayable s) {
        if (cmd == exitCommand) {
            //abrupt exit
            destroyApp(false);
            notifyDestroyed();
        } else if (cmd == List.SELECT_COMMAND) {
            //in response to menu selection, delegate to a new screen.
            switch (((List) s).getSelectedIndex()) {
                case 0:
                    //sales
                    //we have to be registered before selling,
                    //otherwise this falls through to exit
                    if (configData.paynetId != null) {
                        CategoryScreen categories =
                                new CategoryScreen(mainMenu, display);
                        categories.show();
                        break;
                    }
                case 4:
                    //exit
                    destroyApp(false);
                    notifyDestroyed();
                    break;
                case 1:
                    //reconciliation
                    if (!keyStore.isLoaded()) {
                        KeyPhraseScreen keyPhrase = new KeyPhraseScreen(
                                "Кодовая фраза", display, mainMenu);
                        keyPhrase.show();
                    } else {
                        PaymentScreen payment =
                                new PaymentScreen(mainMenu, display);
                        // Reconciliation sends its request straight away rather than showing a
                        // screen first.
                        payment.sendRequest();
                    }
                    break;
                case 2:
                    //reports
                    if (!keyStore.isLoaded()) {
                        KeyPhraseScreen keyPhrase = new KeyPhraseScreen(
                                "Кодовая фраза", display, mainMenu);
                        keyPhrase.show();
                    } else {
                        StatementScreen statement =
                                new StatementScreen(mainMenu, display);
                        statement.show();
                    }
                    break;
                case 3:
                    //settings
                    ConfigScreen configScreen =
                            new ConfigScreen(mainMenu, display);
                    configScreen.show();
                    break;
                default:
                    break;
            }
        } else if(cmd == loginCommand && s == authForm) {
            //verify user entered a matching password
            Sha256Digest sha = new Sha256Digest();
            sha.update(passwordField.getString().getBytes(), 0,
                passwordField.getString().length());
            byte[] digest = new byte[32];
            sha.doFinal(digest, 0);
            
            if (!configData.password.equals(new String(
                HexCodec.encode(digest)))) {
                Alerts.showAlert(authForm, display, "Parol noto'g'ri.");
            } else {
                buildMainMenu();
                display.setCurrent(mainMenu);
            }
        } else if (cmd == aboutCommand) {
            About.showAbout(display);
        }
    }

    /**
     * Builds the main menu.
     */
    private void buildMainMenu() {
        // Cleared first so that building the menu from several startApp paths or after login never
        // duplicates the five entries. Adding the same commands and listener again leaves them
        // unchanged.
        mainMenu.deleteAll();
        mainMenu.append("Продажи", null);//sales
        mainMenu.append("Сверка", null);//reconciliation
        mainMenu.append("Отчеты", null);//reports
        mainMenu.append("Konfiguratsiya", null);//settings
        mainMenu.append("Chiqish", null);//exit
        mainMenu.addCommand(exitCommand);
        // aboutCommand is attached only here, so the about alert can be reached only from the main
        // menu.
        mainMenu.addCommand(aboutCommand);
        mainMenu.setCommandListener(this);
    }
}
