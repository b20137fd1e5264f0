package ralmetix.AndroidHelper.nfc;

import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Test stand-in for an NXP NTAG216 tag (NFC Forum Type 2, 231 pages of 4 bytes) seen through
 * MifareUltralight, which Robolectric does not shadow. The tag keeps what is written and answers
 * READ (30h, 16 bytes from a page, rolling over to page 0), WRITE (A2h, one page) and PWD_AUTH (1Bh,
 * answers PACK) as the tag does; anything else, or a refused command, is a NAK, which Android
 * reports as an IOException. As delivered: capability container E1 10 6D 00, an empty NDEF TLV
 * on page 4, AUTH0 = FFh (no protection), password FF FF FF FF. Pages from AUTH0 on take writes
 * (and with PROT set, reads) only after PWD_AUTH in the same connection; AUTH0 works as soon as
 * it is written. PWD and PACK read back as zeros. Pages 0-3 (serial number, lock bytes, capability
 * container) take no writes here: nothing in the app writes them.
 */
@Implements(MifareUltralight.class)
public class ShadowNtag extends ShadowBasicTagTechnology {
    private static final int PAGES = 231, CFG0 = 227, CFG1 = 228, PWD = 229, PACK = 230;
    private static final Map<String, Memory> TAGS = new HashMap<>();

    @RealObject
    private MifareUltralight real;

    private static class Memory {
        final byte[][] pages = new byte[PAGES][4];
        boolean authenticated;
    }

    /** A factory-fresh NTAG216 with this serial number (7 bytes), as Android hands it over. */
    public static Tag place(byte[] uid) {
        Memory tag = new Memory();
        System.arraycopy(uid, 0, tag.pages[0], 0, 3);
        System.arraycopy(uid, 3, tag.pages[1], 0, 4);
        tag.pages[3] = new byte[]{(byte) 0xE1, 0x10, 0x6D, 0x00};
        tag.pages[4] = new byte[]{0x03, 0x00, (byte) 0xFE, 0x00};
        tag.pages[CFG0] = new byte[]{0x04, 0x00, 0x00, (byte) 0xFF};
        tag.pages[CFG1] = new byte[]{0x00, 0x05, 0x00, 0x00};
        tag.pages[PWD] = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        TAGS.put(Arrays.toString(uid), tag);
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x00);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        return Tag.createMockTag(uid, new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT},
                new Bundle[]{nfcA, new Bundle()}, 0);
    }

    @Resetter
    public static void reset() {
        TAGS.clear();
    }

    /** A new connection is a new session: the password has to be given again. */
    @Override
    @Implementation
    protected void connect() throws IOException {
        super.connect();
        memory().authenticated = false;
    }

    @Implementation
    protected byte[] readPages(int page) throws IOException {
        return transceive(new byte[]{0x30, (byte) page});
    }

    @Implementation
    protected void writePage(int page, byte[] data) throws IOException {
        byte[] command = new byte[2 + data.length];
        command[0] = (byte) 0xA2;
        command[1] = (byte) page;
        System.arraycopy(data, 0, command, 2, data.length);
        transceive(command);
    }

    @Implementation
    protected byte[] transceive(byte[] command) throws IOException {
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        Memory tag = memory();
        int page = command.length > 1 ? command[1] & 0xFF : -1;
        int auth0 = tag.pages[CFG0][3] & 0xFF;
        boolean readProtected = (tag.pages[CFG1][0] & 0x80) != 0;
        switch (command[0]) {
            case 0x30:
                if (command.length != 2 || page >= PAGES || (readProtected && page >= auth0 && !tag.authenticated)) {
                    break;
                }
                byte[] answer = new byte[16];
                for (int i = 0; i < 4; i++) {
                    int p = (page + i) % PAGES;
                    if (p != PWD && p != PACK) {
                        System.arraycopy(tag.pages[p], 0, answer, i * 4, 4);
                    }
                }
                return answer;
            case (byte) 0xA2:
                if (command.length != 6 || page < 4 || page >= PAGES || (page >= auth0 && !tag.authenticated)) {
                    break;
                }
                tag.pages[page] = Arrays.copyOfRange(command, 2, 6);
                return new byte[0];
            case 0x1B:
                if (command.length == 5 && Arrays.equals(tag.pages[PWD], Arrays.copyOfRange(command, 1, 5))) {
                    tag.authenticated = true;
                    return Arrays.copyOf(tag.pages[PACK], 2);
                }
                break;
            default:
                break;
        }
        throw new IOException("Transceive failed");
    }

    private Memory memory() {
        return TAGS.get(Arrays.toString(real.getTag().getId()));
    }
}
