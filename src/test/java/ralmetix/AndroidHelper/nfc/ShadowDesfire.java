package ralmetix.AndroidHelper.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test stand-in for a MIFARE DESFire EV1 card seen through IsoDep (it takes the place of
 * Robolectric's ShadowIsoDep, which only replays set answers). The card keeps its applications and
 * files and answers native commands wrapped in ISO 7816-4 (90 INS 00 00 [Lc data] 00) with data
 * and 91 status as the card does: select application (5A), legacy authentication (0A, AF; DES or
 * 2K3DES keys, all keys as delivered: zeros), application ids (6A), file ids (6F), create
 * application (CA), create standard data file (CD), create cyclic record file (C0), write data
 * (3D), read data (BD, in one frame), commit transaction (C7, nothing pending: 0C) and format
 * (FC). File access rights are checked (E = free, 0 = key 0 after authentication). Other commands
 * (records, key and setting changes) answer 1C, illegal command; an empty frame gets no answer,
 * which Android reports as an IOException.
 */
@Implements(IsoDep.class)
public class ShadowDesfire extends ShadowBasicTagTechnology {
    private static final Map<String, Card> CARDS = new HashMap<>();

    @RealObject
    private IsoDep real;

    private static class DataFile {
        byte[] data;
        byte[] rights;
    }

    private static class Application {
        byte[] aid = new byte[3];
        final byte[] key = new byte[16];
        final Map<Integer, DataFile> files = new LinkedHashMap<>();
    }

    private static class Card {
        final Application picc = new Application();
        final Map<String, Application> applications = new LinkedHashMap<>();
        Application selected = picc;
        boolean authenticated;
        byte[] rndB;
    }

    /** A DESFire EV1 as delivered (no applications) with this serial number (7 bytes). */
    public static Tag place(byte[] uid) {
        CARDS.put(Arrays.toString(uid), new Card());
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x20);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x03});
        return Tag.createMockTag(uid, new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP},
                new Bundle[]{nfcA, new Bundle()}, 0);
    }

    /** The same card, but its master key (16 bytes) was changed from the zeros it came with. */
    public static Tag place(byte[] uid, byte[] piccKey) {
        Tag tag = place(uid);
        System.arraycopy(piccKey, 0, CARDS.get(Arrays.toString(uid)).picc.key, 0, 16);
        return tag;
    }

    @Resetter
    public static void reset() {
        CARDS.clear();
    }

    @Implementation
    protected byte[] transceive(byte[] apdu) throws IOException {
        if (apdu.length == 0) {
            throw new IOException("Transceive failed");
        }
        if (apdu.length < 5 || apdu[0] != (byte) 0x90) {
            return new byte[]{0x6E, 0x00};
        }
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        try {
            return command(CARDS.get(Arrays.toString(real.getTag().getId())), apdu[1], data);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static byte[] command(Card card, byte ins, byte[] data) throws GeneralSecurityException {
        Application app = card.selected;
        switch (ins) {
            case 0x5A:
                if (data.length != 3)
                    return status(0x7E);
                Application chosen = Arrays.equals(data, new byte[3]) ? card.picc : card.applications.get(Arrays.toString(data));
                if (chosen == null)
                    return status(0xA0);
                card.selected = chosen;
                card.authenticated = false;
                return status(0x00);
            case 0x0A:
                if (data.length != 1)
                    return status(0x7E);
                if (data[0] != 0)
                    return status(0x40);
                card.authenticated = false;
                card.rndB = new byte[8];
                new SecureRandom().nextBytes(card.rndB);
                return answer(des(app.key, card.rndB), 0xAF);
            case (byte) 0xAF:
                if (card.rndB == null || data.length != 16)
                    return status(0xAE);
                byte[] d1 = Arrays.copyOf(data, 8);
                byte[] rndA = des(app.key, d1);
                byte[] rotatedB = xor(des(app.key, Arrays.copyOfRange(data, 8, 16)), d1);
                boolean match = Arrays.equals(rotatedB, rotate(card.rndB));
                card.rndB = null;
                if (!match)
                    return status(0xAE);
                card.authenticated = true;
                return answer(des(app.key, rotate(rndA)), 0x00);
            case 0x6A:
                ByteArrayOutputStream aids = new ByteArrayOutputStream();
                for (Application each : card.applications.values())
                    aids.write(each.aid, 0, 3);
                return answer(aids.toByteArray(), 0x00);
            case 0x6F:
                byte[] ids = new byte[app.files.size()];
                int n = 0;
                for (Integer fileNo : app.files.keySet())
                    ids[n++] = fileNo.byteValue();
                return answer(ids, 0x00);
            case (byte) 0xCA:
                if (app != card.picc)
                    return status(0x9D);
                if (data.length != 5)
                    return status(0x7E);
                String aid = Arrays.toString(Arrays.copyOf(data, 3));
                if (card.applications.containsKey(aid))
                    return status(0xDE);
                Application created = new Application();
                created.aid = Arrays.copyOf(data, 3);
                card.applications.put(aid, created);
                return status(0x00);
            case (byte) 0xCD:
            case (byte) 0xC0:
                if (app == card.picc)
                    return status(0x9D);
                if (data.length != (ins == (byte) 0xCD ? 7 : 10))
                    return status(0x7E);
                if (app.files.containsKey((int) data[0]))
                    return status(0xDE);
                DataFile file = new DataFile();
                file.rights = Arrays.copyOfRange(data, 2, 4);
                file.data = new byte[ins == (byte) 0xCD ? number(data, 4) : 0];
                app.files.put((int) data[0], file);
                return status(0x00);
            case 0x3D:
            case (byte) 0xBD:
                DataFile target = data.length >= 7 ? app.files.get((int) data[0]) : null;
                if (data.length < 7)
                    return status(0x7E);
                if (target == null)
                    return status(0xF0);
                int offset = number(data, 1), length = number(data, 4);
                boolean write = ins == 0x3D;
                if (!write && length == 0)
                    length = target.data.length - offset;
                if (write && data.length - 7 != length)
                    return status(0x7E);
                if (offset + length > target.data.length)
                    return status(0xBE);
                if (!allowed(card, target.rights, write))
                    return status(0x9D);
                if (!write)
                    return answer(Arrays.copyOfRange(target.data, offset, offset + length), 0x00);
                System.arraycopy(data, 7, target.data, offset, length);
                return status(0x00);
            case (byte) 0xC7:
                return status(0x0C);
            case (byte) 0xFC:
                if (app != card.picc || !card.authenticated)
                    return status(0xAE);
                card.applications.clear();
                return status(0x00);
            default:
                return status(0x1C);
        }
    }

    /** Access rights: byte 0 = read&write key, change key; byte 1 = read key, write key. */
    private static boolean allowed(Card card, byte[] rights, boolean write) {
        int readWrite = (rights[0] >> 4) & 0x0F, single = write ? rights[1] & 0x0F : (rights[1] >> 4) & 0x0F;
        return readWrite == 0x0E || single == 0x0E || (card.authenticated && (readWrite == 0 || single == 0));
    }

    /** One 8-byte block enciphered with the 16-byte key (K1 K2 K1; K1 = K2 is single DES). */
    private static byte[] des(byte[] key, byte[] block) throws GeneralSecurityException {
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return cipher.doFinal(block);
    }

    private static byte[] rotate(byte[] b) {
        byte[] r = Arrays.copyOfRange(b, 1, b.length + 1);
        r[b.length - 1] = b[0];
        return r;
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = (byte) (a[i] ^ b[i]);
        return r;
    }

    /** A 3-byte number, least significant byte first. */
    private static int number(byte[] data, int at) {
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8 | (data[at + 2] & 0xFF) << 16;
    }

    private static byte[] status(int code) {
        return new byte[]{(byte) 0x91, (byte) code};
    }

    private static byte[] answer(byte[] data, int code) {
        byte[] r = Arrays.copyOf(data, data.length + 2);
        r[data.length] = (byte) 0x91;
        r[data.length + 1] = (byte) code;
        return r;
    }
}
