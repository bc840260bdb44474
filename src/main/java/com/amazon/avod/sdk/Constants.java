package com.amazon.avod.sdk;

/**
 * Values shared by the SDK and the purchase service.
 */
public final class Constants {

    private Constants() {
    }

    /**
     * The outcome sent under the "type" key of a purchase response Bundle. No type has code 0,
     * which is what a Bundle returns when the key is absent.
     */
    public enum CallResponseType {
        SUCCESS(1),
        FAILURE(2);

        private final int mResponseCode;

        CallResponseType(final int responseCode) {
            mResponseCode = responseCode;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        /**
         * @return the type with this code, or {@code null} if no type has it.
         */
        public static CallResponseType fromResponseCode(final int responseCode) {
            for (final CallResponseType type : values()) {
                if (type.mResponseCode == responseCode) {
                    return type;
                }
            }
            return null;
        }
    }
}
