/*
 * Maps a DeviceInfoBase.DeviceType to yes-or-no feature answers through static switch tables; each
 * method is independent, holds no state and needs no call order. Eleven methods match on the
 * constant's ordinal and eight on the constant itself, so the ordinal tables give different
 * answers when constants in DeviceType are reordered, inserted or removed, while the name tables
 * do not. Most tables list supported types and default to false, but five list the unsupported
 * ones and default to true, so a type added later counts as supported there. A null type throws
 * NullPointerException in every method.
 */
package com.amazon.tv.config;

/**
 * Legacy feature support checks keyed on the device type. Some checks match on the device type's
 * ordinal.
 */
@Deprecated
class LegacyDeviceCapability {

    /**
     * All methods are static and read no fields, so an instance carries nothing and callers can
     * use the class name directly.
     */
    public LegacyDeviceCapability() {}

    /**
     * Whether the given device supports cinema mode.
     */
    public static boolean deviceSupportsCinemaMode(DeviceInfoBase.DeviceType dt) {
        // Matches on the enum's ordinal, its position in DeviceType's declaration order: ordinal
        // 11 returns true and 13 falls to default and returns false. Inserting a constant before
        // position 85 shifts which types these numbers select.
        switch (dt.ordinal()) {
            case 11:
            case 12:
            case 22:
            case 23:
            case 49:
            case 50:
            case 52:
            case 53:
            case 59:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 77:
            case 80:
            case 81:
            case 82:
            case 84:
            case 85:
                // Every listed ordinal reaches this single return through case fall-through.
                return true;
            default:
                // Any ordinal not listed, including 0 and any ordinal past 85, returns false.
                return false;
        }
    }

    /**
     * Whether the given device supports color depth changes.
     */
    public static boolean deviceSupportsColorDepthChanges(DeviceInfoBase.DeviceType dt) {
        // Overlaps the cinema table but differs from it: ordinal 2 answers true here and false for
        // cinema mode, while 49 is the reverse.
        switch (dt.ordinal()) {
            case 2:
            case 11:
            case 12:
            case 22:
            case 23:
            case 35:
            case 40:
            case 41:
            case 46:
            case 59:
            case 68:
            case 69:
            case 70:
            case 73:
            case 80:
            case 81:
            case 82:
            case 84:
            case 85:
                // Nineteen ordinals reach this return; all others, including ones added later,
                // answer false.
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the given device supports display mirroring.
     */
    public static boolean deviceSupportsDisplayMirroring(DeviceInfoBase.DeviceType dt) {
        // Inverted table: the listed ordinals lack mirroring and every other ordinal has it, so
        // ordinal 2 gives false and 3 gives true.
        switch (dt.ordinal()) {
            case 2:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 25:
            case 26:
            case 27:
            case 28:
            case 33:
            case 35:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 46:
            case 60:
            case 73:
            case 82:
                return false;
            default:
                // Default true also covers any constant appended to DeviceType later, such as a
                // future ordinal 86.
                return true;
        }
    }

    /**
     * Whether the given device supports dynamic range settings.
     */
    public static boolean deviceSupportsDynamicRangeSettings(DeviceInfoBase.DeviceType dt) {
        // Only six ordinals qualify; for example 57 returns true and its neighbour 58 returns
        // false.
        switch (dt.ordinal()) {
            case 2:
            case 22:
            case 23:
            case 33:
            case 39:
            case 57:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the given device supports headphones.
     */
    public static boolean deviceSupportsHeadphoneAudio(DeviceInfoBase.DeviceType dt) {
        // Ordinal 34 gives true and 35 gives false; anything not listed, including ordinal 0,
        // returns false.
        switch (dt.ordinal()) {
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 34:
            case 36:
            case 37:
            case 42:
            case 43:
            case 44:
            case 45:
            case 47:
            case 49:
            case 50:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 66:
            case 67:
            case 73:
            case 80:
            case 81:
            case 82:
            case 84:
            case 85:
                // Close to the isSmartTV set but not equal: ordinal 3 answers true here and is not
                // a smart TV there, while 48 is the reverse.
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the given device uses the offline YAC.
     */
    public static boolean deviceSupportsOfflineYAC(DeviceInfoBase.DeviceType dt) {
        // Twenty ordinals from 17 to 84 qualify; 17 gives true and 18 gives false.
        switch (dt.ordinal()) {
            case 17:
            case 19:
            case 47:
            case 48:
            case 51:
            case 52:
            case 53:
            case 63:
            case 66:
            case 67:
            case 69:
            case 72:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 83:
            case 84:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the given device is an Ultra UD or not.
     */
    public static boolean deviceSupportsUltraUD(DeviceInfoBase.DeviceType deviceType) {
        // Matches on the constants themselves, so reordering DeviceType does not change the
        // answer; removing or renaming a listed constant makes this switch fail to compile instead
        // of silently changing results.
        switch (deviceType) {
            case MARGO:
            case KEIRA:
            case DEVICE_5348806:
            case DEVICE_5361324:
            case DEVICE_5177546:
            case DEVICE_3885204:
            case DEVICE_5363466:
            case DEVICE_5542406:
            case DEVICE_5021858:
            case DEVICE_1709350:
            case DEVICE_1594076:
            case DEVICE_5341696:
            case DEVICE_5183232:
            case JOYCE:
            case BLANCHE:
            case ELKA:
            case DEVICE_5074398:
            case DEVICE_5363960:
            case DEVICE_5364652:
            case DEVICE_5566172:
            case DEVICE_5513428:
            case DEVICE_5426790:
            case DEVICE_6270204:
            case DEVICE_6270202:
            case DEVICE_5517526:
            case DEVICE_5568214:
            case DEVICE_5739232:
            case DEVICE_5785474:
            case DEVICE_5073418:
            case DEVICE_5098280:
            case DEVICE_5568582:
            case DEVICE_5565018:
            case DEVICE_6872526:
            case DEVICE_10767194:
            case DEVICE_10688750:
            case DEVICE_10822536:
            case STARK:
            case DEVICE_1739748:
            case DEVICE_5249280:
            case DEVICE_5177410:
            case DEVICE_5182030:
            case DEVICE_5085522:
            case DEVICE_6567418:
            case DEVICE_8275610:
            case DEVICE_8209418:
            case NEEDLE:
            case DEVICE_5013850:
            case DEVICE_1534884:
            case DEVICE_5208958:
            case DEVICE_9061446:
            case DEVICE_10531630:
            case DEVICE_10741210:
            case SLOANE:
                return true;
            default:
                // A constant absent from the list, including any added to DeviceType later,
                // answers false until listed.
                return false;
        }
    }

    /**
     * Whether the given device is an Adaptable Storage device.
     */
    public static boolean hasAdaptableStorageSupport(DeviceInfoBase.DeviceType deviceType) {
        // Also name-based; this list overlaps the optical-audio list below heavily, yet each has
        // entries the other lacks, so a new device type must be added to each table it belongs in.
        switch (deviceType) {
            case KEIRA:
            case DEVICE_5348806:
            case DEVICE_5361324:
            case DEVICE_5177546:
            case DEVICE_1551036:
            case DEVICE_3885204:
            case DEVICE_5363466:
            case DEVICE_5542406:
            case DEVICE_5021858:
            case DEVICE_1594062:
            case DEVICE_1709350:
            case DEVICE_1594076:
            case DEVICE_3885214:
            case DEVICE_5087430:
            case DEVICE_5180112:
            case DEVICE_5341696:
            case DEVICE_5183232:
            case JOYCE:
            case BLANCHE:
            case ELKA:
            case DEVICE_5074398:
            case DEVICE_5363960:
            case DEVICE_5364652:
            case DEVICE_5566172:
            case DEVICE_5145450:
            case DEVICE_5513428:
            case DEVICE_5426790:
            case DEVICE_6270204:
            case DEVICE_6270202:
            case DEVICE_5517526:
            case DEVICE_5568214:
            case DEVICE_5739232:
            case DEVICE_5785474:
            case DEVICE_5073418:
            case DEVICE_5098280:
            case DEVICE_5568582:
            case DEVICE_5565018:
            case DEVICE_5834132:
            case DEVICE_6798184:
            case DEVICE_6872526:
            case DEVICE_10767194:
            case DEVICE_10688750:
            case DEVICE_10822536:
            case DEVICE_11157458:
            case STARK:
            case DEVICE_1739748:
            case DEVICE_5249280:
            case DEVICE_5177410:
            case DEVICE_5182030:
            case DEVICE_5085522:
            case DEVICE_6567418:
            case DEVICE_8275610:
            case DEVICE_8209418:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the given device has Ethernet support.
     */
    public static boolean hasEthernetSupport(DeviceInfoBase.DeviceType deviceType) {
        // Inverted and name-based: listed constants lack Ethernet, and every other constant,
        // including ones added later, reports support.
        switch (deviceType) {
            case STARK:
            case DEVICE_1739748:
            case DEVICE_5249280:
            case DEVICE_5177410:
            case DEVICE_148:
            case TANK:
            case NEEDLE:
            case DEVICE_5013850:
            case DEVICE_1534884:
            case DEVICE_5077308:
            case DEVICE_5085200:
            case DEVICE_5208958:
            case DEVICE_9061446:
            case DEVICE_10531630:
                // Reached for the fourteen listed constants only.
                return false;
            default:
                return true;
        }
    }

    /**
     * Whether the given device supports external storage.
     */
    public static boolean hasExternalStorageSupport(DeviceInfoBase.DeviceType dt) {
        // Inverted ordinal table: ordinals 1, 2 and 5 return false while 0, 3 and 4 return true,
        // as does any ordinal past 83.
        switch (dt.ordinal()) {
            case 1:
            case 2:
            case 5:
            case 12:
            case 22:
            case 23:
            case 35:
            case 40:
            case 41:
            case 46:
            case 60:
            case 73:
            case 82:
            case 83:
                // Ordinals 22 and 23 answer false here although the cinema and colour depth tables
                // answer true for them.
                return false;
            default:
                return true;
        }
    }

    /**
     * Whether the given device has optical audio output.
     */
    public static boolean hasOpticalAudio(DeviceInfoBase.DeviceType deviceType) {
        // Positive list on constants: only these types answer true, and newly added types answer
        // false until listed here.
        switch (deviceType) {
            case BUELLER:
            case MARGO:
            case KEIRA:
            case DEVICE_5348806:
            case DEVICE_5361324:
            case DEVICE_5177546:
            case DEVICE_1551036:
            case DEVICE_3885204:
            case DEVICE_5363466:
            case DEVICE_5542406:
            case DEVICE_5021858:
            case DEVICE_1594062:
            case DEVICE_1709350:
            case DEVICE_1594076:
            case DEVICE_3885214:
            case DEVICE_5087430:
            case DEVICE_5180112:
            case DEVICE_5341696:
            case DEVICE_5183232:
            case JOYCE:
            case BLANCHE:
            case ELKA:
            case DEVICE_5074398:
            case DEVICE_5363960:
            case DEVICE_5364652:
            case DEVICE_5566172:
            case DEVICE_5145450:
            case DEVICE_5513428:
            case DEVICE_5426790:
            case DEVICE_6270204:
            case DEVICE_6270202:
            case DEVICE_5517526:
            case DEVICE_5568214:
            case DEVICE_5739232:
            case DEVICE_5785474:
            case DEVICE_5073418:
            case DEVICE_5098280:
            case DEVICE_5568582:
            case DEVICE_5565018:
            case DEVICE_5834132:
            case DEVICE_6798184:
            case DEVICE_6872526:
            case DEVICE_10767194:
            case DEVICE_10688750:
            case DEVICE_10822536:
            case DEVICE_11157458:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the given device supports SDCard.
     */
    public static boolean hasSDCardSupport(DeviceInfoBase.DeviceType deviceType) {
        // Only four constants answer true; every other type returns false.
        switch (deviceType) {
            case MARGO:
            case DEVICE_8275610:
            case DEVICE_8209418:
            case SLOANE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the device has USB3 Storage.
     */
    public static boolean hasUSB3Storage(DeviceInfoBase.DeviceType deviceType) {
        // Three constants qualify, matched by identity rather than position.
        switch (deviceType) {
            case BUELLER:
            case DEVICE_5182030:
            case DEVICE_5085522:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the given device uses the ultra-low-memory image cache.
     */
    public static boolean hasUltraLowMemoryImageCache(DeviceInfoBase.DeviceType deviceType) {
        // Five constants answer true, and all five are in the no-Ethernet list of
        // hasEthernetSupport, so each also reports no Ethernet.
        switch (deviceType) {
            case DEVICE_5013850:
            case DEVICE_1534884:
            case DEVICE_5077308:
            case DEVICE_5085200:
            case DEVICE_5208958:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the given device supports USB debugging.
     */
    public static boolean hasUsbDebuggingSupport(DeviceInfoBase.DeviceType deviceType) {
        // Inverted ordinal table: 1, 2, 5 through 55 except 51, and 60 return false; 0, 3, 4, 51,
        // 56 to 59 and anything from 61 up return true.
        switch (deviceType.ordinal()) {
            case 1:
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 52:
            case 53:
            case 54:
            case 55:
            case 60:
                return false;
            default:
                return true;
        }
    }

    /**
     * Whether the given device supports HDR without being a 4K device.
     */
    public static boolean isHdrSupportedNon4kDevice(DeviceInfoBase.DeviceType deviceType) {
        // Three constants qualify; two of them are also in the ultra-low-memory image cache list
        // above.
        switch (deviceType) {
            case DEVICE_6798184:
            case DEVICE_5077308:
            case DEVICE_5085200:
                return true;
            default:
                return false;
        }
    }

    /**
     * Tells if the device is a Jarvis Low Performance Device.
     */
    public static boolean isJarvisLowPerfDevice(DeviceInfoBase.DeviceType deviceType) {
        // Inverted ordinal table: the listed ordinals return false and all others true, so ordinal
        // 2 is false, 3 is true, and a constant added at the end of DeviceType counts as true
        // here.
        switch (deviceType.ordinal()) {
            case 2:
            case 33:
            case 40:
            case 41:
            case 59:
            case 60:
            case 62:
            case 63:
            case 64:
            case 71:
            case 72:
            case 73:
            case 77:
            case 79:
            case 80:
            case 82:
            case 83:
                // Seventeen listed ordinals reach this false return.
                return false;
            default:
                return true;
        }
    }

    /**
     * Whether the given device is a smart TV.
     */
    public static boolean isSmartTV(DeviceInfoBase.DeviceType deviceType) {
        // Positive ordinal table; for example 6 returns true and 5 returns false, and ordinals not
        // listed, including later additions, return false.
        switch (deviceType.ordinal()) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 34:
            case 36:
            case 37:
            case 42:
            case 43:
            case 44:
            case 45:
            case 47:
            case 48:
            case 49:
            case 50:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 80:
            case 81:
            case 83:
            case 84:
            case 85:
                return true;
            default:
                return false;
        }
    }

    /**
     * This is to determine if the USB storage detection is supported.
     */
    public static boolean supportsUsbStorage(DeviceInfoBase.DeviceType dt) {
        // Close to the isSmartTV set but not equal: ordinal 4 is true here and not a smart TV,
        // while 6 is a smart TV and false here.
        switch (dt.ordinal()) {
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 34:
            case 36:
            case 37:
            case 42:
            case 43:
            case 44:
            case 45:
            case 47:
            case 48:
            case 49:
            case 50:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 66:
            case 67:
            case 80:
            case 81:
            case 84:
            case 85:
                // Ordinals 59, 66 and 67 also answer true here although isSmartTV returns false
                // for them.
                return true;
            default:
                return false;
        }
    }

}
