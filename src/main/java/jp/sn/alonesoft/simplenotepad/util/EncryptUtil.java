package jp.sn.alonesoft.simplenotepad.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the lines of the backup file: AES-CBC with a random IV put before the
 * cipher text, carried as Base64 with no line breaks, because the backup file is read back line
 * by line.
 */
public class EncryptUtil {

    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "jpsnalonesoftsnp".getBytes(StandardCharsets.UTF_8);

    private static final int IV_LENGTH = 16;

    public static String encryptDatabase(String text) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] line = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, line, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(line, Base64.NO_WRAP);
    }

    public static String decryptDatabase(byte[] base64Line) throws Exception {
        byte[] line = Base64.decode(base64Line, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
                new IvParameterSpec(line, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(line, IV_LENGTH, line.length - IV_LENGTH);
        return new String(decrypted, StandardCharsets.UTF_8);
    }
}
