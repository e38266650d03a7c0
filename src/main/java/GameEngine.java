/*
 * Saves and loads settings and one save game in a single MIDP record store with 19 fixed record
 * IDs, opening and closing the store around each operation and leaving the last opened handle in
 * the public field. The constructor fills a missing store with one-byte defaults. Record 1 holds
 * the sound flag and record 3 marks a finished save. Records 4 to 18 hold the hero's equipment,
 * inventories, magic, stats, position and world flags, and record 19 holds two status bytes.
 * saveGame writes these records from CraftScreen.gameState, and loadGame reads them back in the
 * same order into a given hero and shared static fields. Each reader sizes its loop by the current
 * array lengths rather than by stored counts, so those lengths must match the ones used when
 * saving.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameEngine {

    /**
     * Holds whichever handle was opened last; every method reopens the store by name and closes it
     * before returning on success, so this handle is usually closed.
     */
    public RecordStore recordStore;

    public GameEngine() {
        initRecordStore();
    }

    // =============================================
    // Method: initRecordStore
    // =============================================
    // Creates the store with 19 default records when it does not exist yet.
    private void initRecordStore() {

        try {
            // Opening with create set to false throws RecordStoreNotFoundException when the store
            // is missing, which falls through to the creating block below; any other store error
            // abandons setup.
            recordStore = RecordStore.openRecordStore("rwyljncrstall", false);
            recordStore.closeRecordStore();
            return;
        } catch (RecordStoreNotFoundException recordstorenotfoundexception) {
        } catch (RecordStoreException recordstoreexception) {
            return;
        }
        try {
            recordStore = RecordStore.openRecordStore("rwyljncrstall", true);
            // Each default record is the single byte -1, which getSound reads as sound on and
            // hasSavedGame reads as no save present.
            byte abyte0[] = { -1 };
            // A new store numbers its records from 1 upward, so these 19 adds create IDs 1 to 19,
            // and every later setRecord and getRecord relies on these IDs.
            for (int i = 1; i <= 19; i++) {
                recordStore.addRecord(abyte0, 0, 1);
            }

            recordStore.closeRecordStore();
        } catch (Exception exception) {
            return;
        }
    }

    // =============================================
    // Method: getSound
    // =============================================
    public final boolean getSound() {

        // Stays null if opening or reading fails, which makes the result false.
        byte abyte0[] = null;
        try {
            recordStore = RecordStore.openRecordStore("rwyljncrstall", false);
            abyte0 = recordStore.getRecord(1);
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("Get sound false");
        }
        if (abyte0 != null) {
            // Only the byte -1 means on; 0, which setSound writes for off, and any other value
            // mean off.
            if (abyte0[0] == -1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // =============================================
    // Method: setSound
    // =============================================
    public final void setSound(boolean flag) {

        // Does nothing while the field is still null, which happens only when no open in this
        // class has succeeded yet.
        if (recordStore != null) {
            // The flag is stored as -1 for on and 0 for off, matching getSound.
            byte abyte0[] = { (byte) (flag ? -1 : 0) };
            try {
                recordStore = RecordStore.openRecordStore("rwyljncrstall", false);
                recordStore.setRecord(1, abyte0, 0, 1);
                recordStore.closeRecordStore();
            } catch (RecordStoreFullException recordstorefullexception) {
                recordstorefullexception.printStackTrace();
            } catch (RecordStoreException recordstoreexception) {
                recordstoreexception.printStackTrace();
            }
        }
    }

    // =============================================
    // Method: writeEquipment
    // =============================================
    private static void writeEquipment(ClothEquipment equipment, DataOutputStream dataoutputstream) {

        // Layout is the ID byte, every stats entry as a short, then a length byte and that many
        // hole bytes. loadGame reads exactly 14 shorts, so stats must hold 14 entries. The ID
        // must not be -1, which marks an empty slot. The hole count must stay within 0 to 127,
        // because it is read back as a signed byte and non-positive lengths are skipped.
        try {
            // writeByte keeps the low 8 bits and loadGame reads them back as a signed byte, so an
            // ID of 200 would come back as -56.
            int i = equipment.itemId;
            dataoutputstream.writeByte(i);
            for (i = 0; i < equipment.stats.length; i++) {
                dataoutputstream.writeShort(equipment.stats[i]);
            }

            if (equipment.holes == null) {
                dataoutputstream.writeByte(0);
            } else {
                dataoutputstream.writeByte(equipment.holes.length);
                for (i = 0; i < equipment.holes.length; i++) {
                    dataoutputstream.writeByte(equipment.holes[i]);
                }

            }
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    // =============================================
    // Method: saveGame
    // =============================================
    public final void saveGame() throws Exception {

        // Without a current hero there is nothing to save, and the store is left unchanged.
        if (CraftScreen.gameState == null) {
            return;
        }
        recordStore = RecordStore.openRecordStore("rwyljncrstall", false);
        Hero hero = CraftScreen.gameState;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        // Record 4 holds six fixed equipment slots, each either a full entry from writeEquipment
        // or the single byte -1 for an empty slot.
        for (int i = 0; i < 6; i++) {
            if (hero.equips[i] != null) {
                writeEquipment(hero.equips[i], dataoutputstream);
            } else {
                dataoutputstream.writeByte(-1);
            }
        }

        byte abyte0[] = bytearrayoutputstream.toByteArray();
        recordStore.setRecord(4, abyte0, 0, abyte0.length);
        // The same buffer is reused for each record, so it must be reset after each toByteArray;
        // without the reset, each record would also carry the bytes of the records before it.
        bytearrayoutputstream.reset();
        int j = hero.sprites.size();
        // loadGame reads this count as a signed byte, so more than 127 entries would come back as
        // a negative count and none would load.
        dataoutputstream.writeByte(j);
        for (int k = 0; k < j; k++) {
            ClothEquipment equipment;
            writeEquipment(equipment = (ClothEquipment) hero.sprites.elementAt(k), dataoutputstream);
        }

        byte abyte1[] = bytearrayoutputstream.toByteArray();
        recordStore.setRecord(5, abyte1, 0, abyte1.length);
        bytearrayoutputstream.reset();
        for (int l = 0; l < hero.gems.length; l++) {
            dataoutputstream.writeInt(hero.gems[l]);
        }

        byte abyte2[] = bytearrayoutputstream.toByteArray();
        recordStore.setRecord(6, abyte2, 0, abyte2.length);
        bytearrayoutputstream.reset();
        for (int i1 = 0; i1 < hero.potions.length; i1++) {
            dataoutputstream.writeInt(hero.potions[i1]);
        }

        byte abyte3[] = bytearrayoutputstream.toByteArray();
        recordStore.setRecord(7, abyte3, 0, abyte3.length);
        bytearrayoutputstream.reset();
        for (int j1 = 0; j1 < hero.items.length; j1++) {
            dataoutputstream.writeInt(hero.items[j1]);
        }

        byte abyte4[] = bytearrayoutputstream.toByteArray();
        recordStore.setRecord(8, abyte4, 0, abyte4.length);
        bytearrayoutputstream.reset();
        for (int k1 = 0; k1 < hero.weapons.length; k1++) {
            dataoutputstream.writeInt(hero.weapons[k1]);
        }

        byte abyte5[] = bytearrayoutputstream.toByteArray();
        recordStore.setRecord(9, abyte5, 0, abyte5.length);
        bytearrayoutputstream.reset();
        // Hero.magicUnlocked is static, so it is saved and loaded as shared state rather than per
        // hero; each boolean takes one byte.
        for (int l1 = 0; l1 < Hero.magicUnlocked.length; l1++) {
            dataoutputstream.writeBoolean(Hero.magicUnlocked[l1]);
        }

        byte abyte6[] = bytearrayoutputstream.toByteArray();
        recordStore.setRecord(10, abyte6, 0, abyte6.length);
        bytearrayoutputstream.reset();
        for (int i2 = 0; i2 < hero.magicCharge.length; i2++) {
            dataoutputstream.writeByte(hero.magicCharge[i2]);
        }

        byte abyte7[] = bytearrayoutputstream.toByteArray();
        recordStore.setRecord(11, abyte7, 0, abyte7.length);
        bytearrayoutputstream.reset();
        for (int j2 = 0; j2 < hero.stats.length; j2++) {
            dataoutputstream.writeInt(hero.stats[j2]);
        }

        byte abyte8[] = bytearrayoutputstream.toByteArray();
        recordStore.setRecord(12, abyte8, 0, abyte8.length);
        bytearrayoutputstream.reset();
        // The camera position is divided by 16 with a shift, and every value keeps only its low
        // byte; for example, a cameraX of 320 is stored as 20. The record is always six bytes.
        byte abyte9[] = { (byte) Camera.mapId, (byte) (Camera.cameraX >> 4), (byte) (Camera.cameraY >> 4),
                (byte) CraftScreen.gameState.getTileX(), (byte) CraftScreen.gameState.getTileY(),
                (byte) CraftScreen.gameState.direction };
        recordStore.setRecord(13, abyte9, 0, abyte9.length);
        // Records 14 and 15 store the byte arrays as they are, with their current lengths, and
        // loadGame takes them back whole as new arrays.
        recordStore.setRecord(14, Actor.states, 0, Actor.states.length);
        recordStore.setRecord(15, hero.visitFlags, 0, hero.visitFlags.length);
        bytearrayoutputstream.reset();
        // The 64 flag bits go into record 16 as eight bytes.
        dataoutputstream.writeLong(BaseScreen.screen.flagBits);
        byte abyte10[] = bytearrayoutputstream.toByteArray();
        recordStore.setRecord(16, abyte10, 0, abyte10.length);
        bytearrayoutputstream.reset();
        for (int k2 = 0; k2 < hero.gearBonuses.length; k2++) {
            dataoutputstream.writeInt(hero.gearBonuses[k2]);
        }

        byte abyte11[] = bytearrayoutputstream.toByteArray();
        recordStore.setRecord(17, abyte11, 0, abyte11.length);
        byte abyte12[] = hero.reserved;
        // Record 19 is written here and also by saveStatusBytes, so both write the same two bytes.
        recordStore.setRecord(19, abyte12, 0, abyte12.length);
        // reserved must hold at least 2 bytes; loadStatusBytes guarantees exactly 2.
        System.out.println(new StringBuffer().append(abyte12[0]).append(":").append(abyte12[1]).toString());
        // When configBytes is null, record 18 keeps whatever it held before.
        if (CraftScreen.configBytes != null) {
            recordStore.setRecord(18, CraftScreen.configBytes, 0, CraftScreen.configBytes.length);
        }
        bytearrayoutputstream.reset();
        // Record 3 is written last as the byte 0, marking a complete save for hasSavedGame. On a
        // fresh store, a save that throws earlier leaves it at -1.
        dataoutputstream.writeBoolean(false);
        byte abyte13[] = bytearrayoutputstream.toByteArray();
        recordStore.setRecord(3, abyte13, 0, abyte13.length);
        // Any exception before this line propagates to the caller.
        recordStore.closeRecordStore();
    }

    // =============================================
    // Method: clear
    // =============================================
    // Starts a new game: record 3 goes back to -1, so hasSavedGame answers false, and record 18 drops
    // the old return spot. The store and its 19 records stay for later saves.
    public final void clear() {

        try {
            recordStore = RecordStore.openRecordStore("rwyljncrstall", false);
            byte abyte0[] = { -1 };
            recordStore.setRecord(3, abyte0, 0, 1);
            recordStore.setRecord(18, abyte0, 0, 1);
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // =============================================
    // Method: hasSavedGame
    // =============================================
    public final boolean hasSavedGame() {

        // Any failure to open or read the store leaves this false.
        boolean flag = false;
        try {
            recordStore = RecordStore.openRecordStore("rwyljncrstall", false);
            byte abyte0[];
            if ((abyte0 = recordStore.getRecord(3)) != null) {
                recordStore.closeRecordStore();
                // writeBoolean(false) in saveGame stores 0, so only a finished save passes; the
                // default -1 written by the constructor and by clear fails.
                if (abyte0[0] == 0) {
                    return true;
                }
                return false;
            }
        } catch (Exception exception) {
        }
        return flag;
    }

    // =============================================
    // Method: readShorts
    // =============================================
    private static void readShorts(short aword0[], DataInputStream datainputstream) {

        // An entry that fails to read keeps the 0 it got from new short[], and the loop still goes
        // on to the remaining entries.
        for (int i = 0; i < aword0.length; i++) {
            try {
                aword0[i] = datainputstream.readShort();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
    }

    // =============================================
    // Method: loadGame
    // =============================================
    public final void loadGame(Hero hero) throws Exception {

        recordStore = RecordStore.openRecordStore("rwyljncrstall", false);
        // Call this only when hasSavedGame is true. On a fresh store this record is the single
        // default byte -1, so the first slot reads as empty and the next read runs past the end
        // and throws.
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(recordStore.getRecord(4));
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
        for (int i = 0; i < 6; i++) {
            byte byte0;
            // A -1 slot is empty, so the hero's slot is emptied too.
            if ((byte0 = datainputstream.readByte()) != -1) {
                // Each entry has exactly 14 stats, the count that writeEquipment must have
                // written.
                short aword0[] = new short[14];
                readShorts(aword0, datainputstream);
                ClothEquipment equipment = new ClothEquipment(byte0, true);
                // Hole bytes are read only for a positive length, matching writeEquipment's 0 for
                // none.
                if ((byte0 = datainputstream.readByte()) > 0) {
                    equipment.holes = new byte[byte0];
                    for (int k = 0; k < byte0; k++) {
                        equipment.holes[k] = datainputstream.readByte();
                    }

                }
                equipment.stats = aword0;
                hero.equips[i] = equipment;
            } else {
                hero.equips[i] = null;
            }
        }

        bytearrayinputstream = new ByteArrayInputStream(recordStore.getRecord(5));
        datainputstream = new DataInputStream(bytearrayinputstream);
        // The list is emptied first so the loaded entries replace the current ones instead of
        // being added after them.
        hero.sprites.removeAllElements();
        // A zero or negative count loads no entries.
        int j = datainputstream.readByte();
        for (int l = 0; l < j; l++) {
            byte k1 = datainputstream.readByte();
            short aword1[] = new short[14];
            readShorts(aword1, datainputstream);
            ClothEquipment equipment1 = new ClothEquipment(k1, true);
            int i2;
            if ((i2 = datainputstream.readByte()) > 0) {
                equipment1.holes = new byte[i2];
                for (int j2 = 0; j2 < i2; j2++) {
                    equipment1.holes[j2] = datainputstream.readByte();
                }

            }
            equipment1.stats = aword1;
            hero.sprites.addElement(equipment1);
        }

        bytearrayinputstream = new ByteArrayInputStream(recordStore.getRecord(6));
        datainputstream = new DataInputStream(bytearrayinputstream);
        // Records 6 to 11 are read in the order and element widths of saveGame, and each loop runs
        // over the hero's current array length.
        for (int i1 = 0; i1 < hero.gems.length; i1++) {
            hero.gems[i1] = datainputstream.readInt();
        }

        bytearrayinputstream = new ByteArrayInputStream(recordStore.getRecord(7));
        datainputstream = new DataInputStream(bytearrayinputstream);
        for (int j1 = 0; j1 < hero.potions.length; j1++) {
            hero.potions[j1] = datainputstream.readInt();
        }

        bytearrayinputstream = new ByteArrayInputStream(recordStore.getRecord(8));
        datainputstream = new DataInputStream(bytearrayinputstream);
        for (int k3 = 0; k3 < hero.items.length; k3++) {
            hero.items[k3] = datainputstream.readInt();
        }

        bytearrayinputstream = new ByteArrayInputStream(recordStore.getRecord(9));
        datainputstream = new DataInputStream(bytearrayinputstream);
        for (int l3 = 0; l3 < hero.weapons.length; l3++) {
            hero.weapons[l3] = datainputstream.readInt();
        }

        bytearrayinputstream = new ByteArrayInputStream(recordStore.getRecord(10));
        datainputstream = new DataInputStream(bytearrayinputstream);
        for (int i4 = 0; i4 < Hero.magicUnlocked.length; i4++) {
            Hero.magicUnlocked[i4] = datainputstream.readBoolean();
        }

        bytearrayinputstream = new ByteArrayInputStream(recordStore.getRecord(11));
        datainputstream = new DataInputStream(bytearrayinputstream);
        for (int j4 = 0; j4 < hero.magicCharge.length; j4++) {
            hero.magicCharge[j4] = datainputstream.readByte();
        }

        bytearrayinputstream = new ByteArrayInputStream(recordStore.getRecord(12));
        datainputstream = new DataInputStream(bytearrayinputstream);
        // A short stats record is tolerated: the loop stops at the end of the data, and later
        // stats keep their earlier values.
        try {
            for (int k4 = 0; k4 < hero.stats.length; k4++) {
                hero.stats[k4] = datainputstream.readInt();
            }

        } catch (IOException ioexception) {
        }
        // The raw record 13 bytes go to CraftScreen.keyBytes rather than back into Camera.
        CraftScreen.keyBytes = recordStore.getRecord(13);
        // These assignments replace the arrays with fresh copies from the store, so arrays held
        // elsewhere still point to the old data.
        Actor.states = recordStore.getRecord(14);
        hero.visitFlags = recordStore.getRecord(15);
        bytearrayinputstream = new ByteArrayInputStream(recordStore.getRecord(16));
        datainputstream = new DataInputStream(bytearrayinputstream);
        // A missing or shorter record 16 makes readLong throw, and the exception leaves loadGame.
        BaseScreen.screen.flagBits = datainputstream.readLong();
        bytearrayinputstream = new ByteArrayInputStream(recordStore.getRecord(17));
        datainputstream = new DataInputStream(bytearrayinputstream);
        for (int l4 = 0; l4 < hero.gearBonuses.length; l4++) {
            hero.gearBonuses[l4] = datainputstream.readInt();
        }

        try {
            // A RecordStoreException while reading record 18 skips the magic restore below, but
            // the store is still closed afterwards.
            CraftScreen.configBytes = recordStore.getRecord(18);
            // Only a six-byte return spot is kept; the one-byte default -1 means none.
            if (CraftScreen.configBytes.length != 6) {
                CraftScreen.configBytes = null;
            }
            // stats index 16 holds the selected magic, so stats needs at least 17 entries for this
            // line.
            hero.selectedMagic = hero.stats[16];
            hero.selectMagic(hero.selectedMagic);
        } catch (RecordStoreException recordstoreexception) {
        }
        recordStore.closeRecordStore();
        // Runs after the close because it reopens the store itself; it writes the status bytes
        // into CraftScreen.gameState, not into the hero passed in.
        loadStatusBytes();
    }

    // =============================================
    // Method: saveStatusBytes
    // =============================================
    public final void saveStatusBytes() {

        try {
            recordStore = RecordStore.openRecordStore("rwyljncrstall", false);
            // Writes only record 19, so the two status bytes can be updated without a full save.
            byte abyte0[] = CraftScreen.gameState.reserved;
            recordStore.setRecord(19, abyte0, 0, abyte0.length);
            recordStore.closeRecordStore();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // =============================================
    // Method: loadStatusBytes
    // =============================================
    public final void loadStatusBytes() {

        try {
            recordStore = RecordStore.openRecordStore("rwyljncrstall", false);
            CraftScreen.gameState.reserved = recordStore.getRecord(19);
            // getRecord returns null for a record with no data. That case, or any length other
            // than 2, resets the bytes to two zeros; for example, the one-byte default -1 becomes
            // {0, 0}.
            if (CraftScreen.gameState.reserved == null || CraftScreen.gameState.reserved.length != 2) {
                CraftScreen.gameState.reserved = (new byte[] { 0, 0 });
            }
            recordStore.closeRecordStore();
            return;
        } catch (Exception exception) {
            // On failure, reserved keeps whatever value it had before.
            exception.printStackTrace();
        }
    }
}
