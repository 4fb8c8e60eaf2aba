package com.renbevo.muve.modals;

/**
 * Card-encryption key material. Not a BaseApiModal: callers read getError().
 */
public class AesResponseModel {
    boolean error;
    Data data;

    public boolean getError() {
        return error;
    }

    public Data getData() {
        return data;
    }

    /**
     * All three are Base64; AESCRYPT_BIT decodes to the key size in bits.
     */
    public static class Data {
        String AESCRYPT_KEY;
        String AESCRYPT_IV;
        String AESCRYPT_BIT;

        public String getAESCRYPT_KEY() {
            return AESCRYPT_KEY;
        }

        public String getAESCRYPT_IV() {
            return AESCRYPT_IV;
        }

        public String getAESCRYPT_BIT() {
            return AESCRYPT_BIT;
        }
    }
}
