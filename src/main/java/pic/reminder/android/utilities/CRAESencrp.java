/*
 * Encrypts and decrypts strings with AES under the fixed 16-byte key in keyValue, carrying the
 * ciphertext as Base64 text. decrypt reverses each step of encrypt, so both must use the same key
 * and transformation.
 */
package pic.reminder.android.utilities;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import pic.reminder.android.util.Base64;

public class CRAESencrp {

    /**
     * A bare "AES" lets the provider pick its default mode and padding.
     */
    private static final String ALGO = "AES";
    private static final byte[] keyValue = new byte[]{'R', 'E', 'P', 'L', 'A', 'C', 'E', '_', 'W', 'I', 'T', 'H',
            '_', 'K', 'E', 'Y'};

    public static String encrypt(String Data) throws Exception {
        Key key = generateKey();
        Cipher c = Cipher.getInstance(ALGO);
        c.init(Cipher.ENCRYPT_MODE, key);

        // getBytes here and new String in decrypt both use the platform default charset.
        return Base64.encode(c.doFinal(Data.getBytes()));
    }

    public static String decrypt(String encryptedData) throws Exception {
        Key key = generateKey();
        Cipher c = Cipher.getInstance(ALGO);
        c.init(Cipher.DECRYPT_MODE, key);
        byte[] decodedValue = Base64.decode(encryptedData);
        byte[] decryptedVal = c.doFinal(decodedValue);
        return new String(decryptedVal);
    }

    private static Key generateKey() throws Exception {
        return new SecretKeySpec(keyValue, ALGO);
    }
}
