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
    private String keyA;
    private String keyB;
    private String keyC;
    private String keyD;
    private String keyE;
    private String keyF;
    private String keyG;
    private String keyH;
    private String encryptionKey;
    private String sessionKey;

    private boolean loaded = false;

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
        BigInteger n = new BigInteger(
            "11", 16);
        CryptoRandom random = new CryptoRandom();
        GeneratorParams generatorParams = new GeneratorParams(n, random, 512,
            80);
        SrpParameterGenerator srpParamsGen = new SrpParameterGenerator();
        srpParamsGen.setParams(generatorParams);

        KeyPair keysPair = srpParamsGen.generateKeys();
        CurveParams curveParams = (CurveParams)keysPair.getSecond();
        KeyPairParameters params = (KeyPairParameters)keysPair.getFirst();

        keyA = new String(HexCodec.encode(params.getPrivateKey().toByteArray()));
        keyB = new String(HexCodec.encode(params.getPublicKey().toByteArray()));
        keyC = new String(HexCodec.encode(curveParams.getPrivateKey().toByteArray()));
        keyD = new String(HexCodec.encode(curveParams.getX().toByteArray()));
        keyE = new String(HexCodec.encode(curveParams.getY().toByteArray()));
        keyF = new String(HexCodec.encode(curveParams.getZ().toByteArray()));
        keyG = new String(HexCodec.encode(curveParams.getW().toByteArray()));
        keyH = new String(HexCodec.encode(curveParams.getV().toByteArray()));
    }

    /**
     * Saves the keys to the record store; all but the first two are
     * encrypted with the encryption key.
     *
     * @throws Exception when the keys could not be saved
     */
    public final void saveToStore() throws Exception {
        SymmetricCipher encryptor = new SymmetricCipher(encryptionKey);

        RecordStore store = RecordStore.openRecordStore("keys", true);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(this.keyA);
            dos.writeUTF(this.keyB);
            dos.writeUTF(new String(HexCodec.encode(
                    encryptor.encryptString(keyC))));
            dos.writeUTF(new String(HexCodec.encode(
                    encryptor.encryptString(keyD))));
            dos.writeUTF(new String(HexCodec.encode(
                    encryptor.encryptString(keyE))));
            dos.writeUTF(new String(HexCodec.encode(
                    encryptor.encryptString(keyH))));
            dos.writeUTF(new String(HexCodec.encode(
                    encryptor.encryptString(keyF))));
            dos.writeUTF(new String(HexCodec.encode(
                    encryptor.encryptString(keyG))));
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
            store.closeRecordStore();
        }
    }

    /**
     * Load the key from the store into memory in an instance of this class.
     */
    public final void loadFromStore() {
        SymmetricCipher encryptor = new SymmetricCipher(encryptionKey);

        try {
            RecordStore store = RecordStore.openRecordStore("keys", false);
            byte[] buf = store.getRecord(1);
            store.closeRecordStore();
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            DataInputStream dis = new DataInputStream(bais);
            keyA = dis.readUTF();
            keyB = dis.readUTF();
            String cKey = dis.readUTF();
            this.keyC = new String(encryptor.decrypt(
                    HexCodec.decode(cKey.getBytes())));
            cKey = dis.readUTF();
            this.keyD = new String(encryptor.decrypt(
                    HexCodec.decode(cKey.getBytes())));
            cKey = dis.readUTF();
            this.keyE = new String(encryptor.decrypt(
                    HexCodec.decode(cKey.getBytes())));
            cKey = dis.readUTF();
            this.keyH = new String(encryptor.decrypt(
                    HexCodec.decode(cKey.getBytes())));
            cKey = dis.readUTF();
            this.keyF = new String(encryptor.decrypt(
                    HexCodec.decode(cKey.getBytes())));
            cKey = dis.readUTF();
            this.keyG = new String(encryptor.decrypt(
                    HexCodec.decode(cKey.getBytes())));
            cKey = dis.readUTF();
            this.sessionKey = new String(encryptor.decrypt(
                    HexCodec.decode(cKey.getBytes())));
            loaded = true;
        } catch (Exception e) {
            System.out.println("Exception: " + e);
        }
    }

    public final String getKeyA() {
        return this.keyA;
    }

    public final String getKeyB() {
        return this.keyB;
    }

    public final String getKeyC() {
        return this.keyC;
    }

    public final String getKeyD() {
        return this.keyD;
    }

    public final String getKeyE() {
        return this.keyE;
    }

    public final String getKeyF() {
        return this.keyF;
    }

    public final String getKeyG() {
        return this.keyG;
    }

    public final String getKeyH() {
        return this.keyH;
    }

    public final String getSessionKey() {
        return this.sessionKey;
    }

    public final void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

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
