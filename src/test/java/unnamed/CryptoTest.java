/*
 * Checks the terminal's RSA and AES code against the JDK providers. Signatures from
 * HashedCipher.signData and PssSigner must verify as RSASSA-PSS, OAEP ciphertext must round-trip
 * in both directions, and SymmetricCipher must match AES/CBC/PKCS5Padding with a zero IV. Each RSA
 * test first calls keyStore.generateParams, which replaces the shared keys, so publicKey has to be
 * rebuilt after it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midevex.PaynetMobile;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The terminal's own crypto against the JDK's. */
public class CryptoTest {

    static PublicKey publicKey() throws Exception {
        // The key store keeps the modulus and exponents as hex strings, hence radix 16.
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                new BigInteger(PaynetMobile.keyStore.getModulus(), 16), new BigInteger(PaynetMobile.keyStore.getPublicExponent(), 16)));
    }

    static Signature pssVerifier() throws Exception {
        Signature verifier = Signature.getInstance("RSASSA-PSS");
        // SHA-1 with MGF1-SHA-1, a 20-byte salt and trailer field 1, matching the PssSigner built
        // with salt length 20 below.
        verifier.setParameter(new PSSParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, 20, 1));
        return verifier;
    }

    @Test
    public void generatedKeysSignAsRsassaPss() throws Exception {
        byte[] message = "4|101|901234567|5000".getBytes("UTF-8");
        Signature verifier = pssVerifier();
        // several keys: a slip in the prime search shows only in some of them
        for (int i = 0; i < 6; i++) {
            PaynetMobile.keyStore.generateParams();
            byte[] signature = HashedCipher.signData(message);
            // This is rebuilt inside the loop because generateParams has just replaced the key
            // pair.
            verifier.initVerify(publicKey());
            verifier.update(message);
            assertTrue(verifier.verify(signature));
            // verify resets the Signature, so this update starts a new message that differs only
            // in its last digit and must not verify.
            verifier.update("4|101|901234567|5001".getBytes("UTF-8"));
            assertFalse(verifier.verify(signature));
        }
    }

    @Test
    public void keyHandedOnWithARandomSourceSignsFromAnOffsetAndPads() throws Exception {
        PaynetMobile.keyStore.generateParams();
        BigInteger modulus = new BigInteger(PaynetMobile.keyStore.getModulus(), 16);
        byte[] framed = "--4|101|901234567|5000--".getBytes("UTF-8");
        PssSigner signer = new PssSigner(new RsaCipher(), new Sha1Digest(), 20);
        signer.init(true, new ParametersWithRandom(new RsaKeyParameters(true, modulus,
                new BigInteger(PaynetMobile.keyStore.getPrivateExponent(), 16)), new CryptoRandom()));
        // Offset 2 and length framed.length - 4 cut off the two dashes on each side, so only the
        // inner message is signed; the verifier gets the same slice.
        signer.update(framed, 2, framed.length - 4);
        Signature verifier = pssVerifier();
        verifier.initVerify(publicKey());
        verifier.update(framed, 2, framed.length - 4);
        assertTrue(verifier.verify(signer.generateSignature()));

        HashedCipher oaep = new HashedCipher(new RsaCipher());
        oaep.initCipher(true, new ParametersWithRandom(new RsaKeyParameters(false, modulus,
                new BigInteger(PaynetMobile.keyStore.getPublicExponent(), 16)), new CryptoRandom()));
        byte[] sessionKey = "0123456789abcdef".getBytes("UTF-8");
        // The session key is encrypted with the public exponent through HashedCipher, and
        // HashedCipher.decryptData must return the 16 bytes unchanged.
        assertArrayEquals(sessionKey, HashedCipher.decryptData(oaep.process(sessionKey, 0, sessionKey.length)));
    }

    @Test
    public void decryptsJdkOaep() throws Exception {
        PaynetMobile.keyStore.generateParams();
        javax.crypto.Cipher oaep = javax.crypto.Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        oaep.init(javax.crypto.Cipher.ENCRYPT_MODE, publicKey());
        byte[] sessionKey = "0123456789abcdef".getBytes("UTF-8");
        assertArrayEquals(sessionKey, HashedCipher.decryptData(oaep.doFinal(sessionKey)));
    }

    @Test
    public void symmetricCipherIsAesCbcWithPadding() throws Exception {
        byte[] key = "fedcba9876543210".getBytes("UTF-8");
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec zeroIv = new IvParameterSpec(new byte[16]);
        // shorter than a block, exactly two blocks, and over two blocks
        for (int length : new int[] {5, 32, 40}) {
            byte[] plain = new byte[length];
            for (int i = 0; i < length; i++) {
                plain[i] = (byte) (i * 7);
            }
            // The cipher is re-initialised on each pass because the mode alternates between
            // decrypting and encrypting.
            aes.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec, zeroIv);
            assertArrayEquals(plain, aes.doFinal(new SymmetricCipher(key).encrypt(plain)));
            aes.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec, zeroIv);
            assertArrayEquals(plain, new SymmetricCipher(key).decrypt(aes.doFinal(plain)));
        }
    }

    @Test(expected = CryptoException.class)
    public void wrongKeyBreaksThePadding() throws Exception {
        // Only the key string differs between the two ciphers, and decrypting must end in
        // CryptoException.
        byte[] secret = new SymmetricCipher("kalit1").encryptString("9fbe2ffdb6bf8ba1");
        new SymmetricCipher("kalit2").decrypt(secret);
    }
}
