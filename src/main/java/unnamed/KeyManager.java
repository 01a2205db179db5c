/*
 * Holds one process-wide RSA key set as hex strings, together with a session key and the symmetric
 * key that protects them at rest. generateParams fills the key fields from a freshly generated
 * pair. saveToStore writes them into the first record of the "keys" record store, with the public
 * exponent and modulus as plain hex and the rest encrypted and then hex encoded. loadFromStore
 * reads them back in the same order and sets the loaded flag. setEncryptionKey must be called
 * before either save or load.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;

import javax.microedition.rms.RecordStore;

/**
 * This class handles keys used for this application.
 */
public final class KeyManager {
    private String publicExponent;
    private String modulus;
    private String privateExponent;
    private String primeP;
    private String primeQ;
    private String primeExponentP;
    private String primeExponentQ;
    private String crtCoefficient;
    private String encryptionKey;
    private String sessionKey;

    /**
     * True only after loadFromStore has read and decrypted every field. Generating keys does not
     * set it, so isLoaded reports a successful load rather than whether keys exist in memory.
     */
    private boolean loaded = false;

    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares one key
     * set.
     */
    private static KeyManager instance = null;

    /**
     * Private to enforce singleton pattern.
     */
    private KeyManager() {
        //empty constructor
    }

    /**
     * Get a static reference to a KeyManager object.
     *
     * @return <code>KeyManager</code> object reference
     */
    public static KeyManager getInstance() {
        if (instance == null) {
            instance = new KeyManager();
        }

        return instance;
    }

    /**
     * Generate a new set of keys.
     */
    public final void generateParams() {
        // The public exponent is hex 11, i.e. 17.
        BigInteger exponent = new BigInteger(
            "11", 16);
        CryptoRandom random = new CryptoRandom();
        GeneratorParams generatorParams = new GeneratorParams(exponent, random, 512,
            80);
        SrpParameterGenerator generator = new SrpParameterGenerator();
        generator.setParams(generatorParams);

        KeyPair keysPair = generator.generateKeys();
        RsaPrivateCrtParameters privateKey = (RsaPrivateCrtParameters)keysPair.getSecond();
        RsaKeyParameters publicKey = (RsaKeyParameters)keysPair.getFirst();

        // Each value is stored as the hex of BigInteger.toByteArray. That form is two's complement
        // and may start with a zero sign byte, so the strings must be parsed back the same way.
        publicExponent = new String(HexCodec.encode(publicKey.getExponent().toByteArray()));
        modulus = new String(HexCodec.encode(publicKey.getModulus().toByteArray()));
        privateExponent = new String(HexCodec.encode(privateKey.getExponent().toByteArray()));
        primeP = new String(HexCodec.encode(privateKey.getP().toByteArray()));
        primeQ = new String(HexCodec.encode(privateKey.getQ().toByteArray()));
        primeExponentP = new String(HexCodec.encode(privateKey.getDP().toByteArray()));
        primeExponentQ = new String(HexCodec.encode(privateKey.getDQ().toByteArray()));
        crtCoefficient = new String(HexCodec.encode(privateKey.getQInv().toByteArray()));
    }

    /**
     * Saves the keys to the record store; all but the first two are
     * encrypted with the encryption key.
     *
     * @throws Exception when the keys could not be saved
     */
    public final void saveToStore() throws Exception {
        // encryptionKey must already be set through setEncryptionKey, and loadFromStore has to use
        // the same key to decrypt these fields.
        SymmetricCipher encryptor = new SymmetricCipher(encryptionKey);

        RecordStore store = RecordStore.openRecordStore("keys", true);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The field order here defines the record layout, with crtCoefficient before the two
            // prime exponents; loadFromStore reads in exactly this order, so both methods must
            // change together. writeUTF throws on a null field, so sessionKey must be set before
            // saving.
            dos.writeUTF(this.publicExponent);
            dos.writeUTF(this.modulus);
            dos.writeUTF(new String(HexCodec.encode(
                    encryptor.encryptString(privateExponent))));
            dos.writeUTF(new String(HexCodec.encode(
                    encryptor.encryptString(primeP))));
            dos.writeUTF(new String(HexCodec.encode(
                    encryptor.encryptString(primeQ))));
            dos.writeUTF(new String(HexCodec.encode(
                    encryptor.encryptString(crtCoefficient))));
            dos.writeUTF(new String(HexCodec.encode(
                    encryptor.encryptString(primeExponentP))));
            dos.writeUTF(new String(HexCodec.encode(
                    encryptor.encryptString(primeExponentQ))));
            dos.writeUTF(new String(HexCodec.encode(
                    encryptor.encryptString(sessionKey))));
            byte[] buf = baos.toByteArray();
            // loadFromStore reads record 1, so a later save replaces it
            if (store.getNumRecords() == 0) {
                store.addRecord(buf, 0, buf.length);
            } else {
                store.setRecord(1, buf, 0, buf.length);
            }
        } finally {
            // The store is closed even when writing fails, and the exception still reaches the
            // caller.
            store.closeRecordStore();
        }
    }

    /**
     * Load the key from the store into memory in an instance of this class.
     */
    public final void loadFromStore() {
        SymmetricCipher encryptor = new SymmetricCipher(encryptionKey);

        try {
            // Opened without create, so a missing store throws and is caught below, which leaves
            // loaded false.
            RecordStore store = RecordStore.openRecordStore("keys", false);
            byte[] buf = store.getRecord(1);
            store.closeRecordStore();
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            DataInputStream dis = new DataInputStream(bais);
            publicExponent = dis.readUTF();
            modulus = dis.readUTF();
            String cKey = dis.readUTF();
            // Each encrypted field is hex text. getBytes turns it back into hex characters for
            // HexCodec before decryption, and the decrypted bytes become the in-memory hex string
            // again.
            this.privateExponent = new String(encryptor.decrypt(
                    HexCodec.decode(cKey.getBytes())));
            cKey = dis.readUTF();
            this.primeP = new String(encryptor.decrypt(
                    HexCodec.decode(cKey.getBytes())));
            cKey = dis.readUTF();
            this.primeQ = new String(encryptor.decrypt(
                    HexCodec.decode(cKey.getBytes())));
            cKey = dis.readUTF();
            this.crtCoefficient = new String(encryptor.decrypt(
                    HexCodec.decode(cKey.getBytes())));
            cKey = dis.readUTF();
            this.primeExponentP = new String(encryptor.decrypt(
                    HexCodec.decode(cKey.getBytes())));
            cKey = dis.readUTF();
            this.primeExponentQ = new String(encryptor.decrypt(
                    HexCodec.decode(cKey.getBytes())));
            cKey = dis.readUTF();
            this.sessionKey = new String(encryptor.decrypt(
                    HexCodec.decode(cKey.getBytes())));
            loaded = true;
        } catch (Exception e) {
            System.out.println("Exception: " + e);
        }
    }

    public final String getPublicExponent() {
        return this.publicExponent;
    }

    public final String getModulus() {
        return this.modulus;
    }

    public final String getPrivateExponent() {
        return this.privateExponent;
    }

    public final String getPrimeP() {
        return this.primeP;
    }

    public final String getPrimeQ() {
        return this.primeQ;
    }

    public final String getPrimeExponentP() {
        return this.primeExponentP;
    }

    public final String getPrimeExponentQ() {
        return this.primeExponentQ;
    }

    public final String getCrtCoefficient() {
        return this.crtCoefficient;
    }

    public final String getSessionKey() {
        return this.sessionKey;
    }

    public final void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Checks only that a store named "keys" exists, not that it holds a readable record; startApp
     * uses this to decide whether key generation is needed.
     */
    public static boolean hasKeyStore() {
        String[] recordStores = RecordStore.listRecordStores();
        for (int i = 0; i < recordStores.length; i++) {
            if (recordStores[i].equals("keys")) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean isLoaded() {
        return loaded;
    }

    public final void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }
}
