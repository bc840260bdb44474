package com.amazon.tv.util;

import java.util.Locale;

/**
 * Supported Amazon marketplace ids.
 */
@Deprecated
public class AmazonMarketplace {

    /**
     * US Marketplace
     */
    public static final String  US = "ATVPDKIKX0DER";

    /**
     * Uk Marketplace
     */
    public static final String  UK = "A1F83G8C2ARO7P";

    /**
     * DE Marketplace
     */
    public static final String DE = "A1PA6795UKMFR9";

    /**
     * FR Marketplace
     */
    public static final String FR = "A13V1IB3VIYZZH";

    /**
     * India Marketplace
     */
    public static final String IN = "A21TJRUUN4KGV";

    /**
     * Japan Marketplace
     */
    public static final String JP = "A1VC38T7YXB528";

    /**
     * Europe Marketplaces
     */
    public static final String[] EUROPE = { UK, DE, FR };

    private static final String LANGUAGE_TAG_INDIA = "en-IN";
    private static final String COUNTRY_INDIA = "IN";

    /**
     * Get Prime Front Door country.
     *
     * @param marketplaceId Marketplace id
     * @return Country string from locale
     */
    public static String getCountryForPFM(final String marketplaceId) {
        final Locale locale;
        // Switching on a String throws NullPointerException for a null id. Any id without a case
        // returns "US".
        switch (marketplaceId) {
            case AmazonMarketplace.DE:
                locale = Locale.GERMANY;
                break;
            case AmazonMarketplace.UK:
                locale = Locale.UK;
                break;
            case AmazonMarketplace.JP:
                locale = Locale.JAPAN;
                break;
            // Only the locale's country is returned, so this case yields "IN". The language taken
            // from en-IN has no effect on the result.
            case AmazonMarketplace.IN:
                // Create locale with special case for IN
                locale = new Locale(Locale.forLanguageTag(LANGUAGE_TAG_INDIA).getLanguage(),
                                    COUNTRY_INDIA);
                break;
            default:
                locale = Locale.US;
                break;
        }

        return locale.getCountry();
    }


}
