/*
 * Runs a stack-based bytecode held in a byte array. execute reads one unsigned opcode byte at a
 * time and either handles it directly or, by its high nibble, hands it to a group dispatcher for
 * math, menus and transforms, worker and scripts, display, storage and sound, or media. Each
 * handler takes its operands from the int, frame or object stacks or from inline bytes after the
 * opcode, and returns the next offset. Per-instance state is the stacks, the variable slots
 * holding host objects and the code array, which scripts can also read and write as data. The
 * worker thread, display, resource decoder, media host, platform and time offset are static and
 * shared by every interpreter, so setDisplay, initMedia, setResourceLoader and startWorker must
 * run before the opcodes that use them. A RuntimeException is reported to the display along with
 * the frame stack, then rethrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class ScriptInterpreter {
    /**
     * The bytecode being run. execute stores its argument here, and opReserveCode may replace it
     * with a larger array, so handlers read this field rather than a saved copy. Menus, display
     * cells and worker loads capture whichever array is current at the time.
     */
    public byte[] code;
    /**
     * Count of bytes in use, which differs from code.length. opPushSize reports it and
     * opReserveCode advances it.
     */
    public int codeLength;
    /**
     * Slots the script can reach. Going by how the handlers cast them, slot 0 holds a Display, 1 a
     * Platform, 2 a Layout, 3 a Listener, 5 a Worker and 6 a StoreManager. setVariable grows the
     * array on demand.
     */
    public Object[] variables;
    /**
     * Int operand stack with a fixed capacity of 32. A long takes two slots. Pushing past the end
     * throws ArrayIndexOutOfBoundsException, which execute reports and rethrows.
     */
    public int[] intStack;
    /**
     * Holds return addresses pushed by the call opcodes and the limit/counter pairs that
     * opLoopBack uses. Scripts can also park ints here with opStoreFrame.
     */
    public final int[] frameStack;
    /**
     * Object operand stack with 16 entries; popObject clears each slot it vacates.
     */
    public final Object[] objStack;
    /**
     * Each stack pointer is the index of the next free slot. The top element sits at pointer minus
     * one, and zero means the stack is empty.
     */
    public int intSp;
    public int frameSp;
    public int objSp;

    /**
     * Seeded from the clock; opSeedRandom can reseed it so a script gets a repeatable sequence.
     */
    public Random random = new Random(System.currentTimeMillis());

    /**
     * Single-slot table that execute's fallback branch consults for opcodes 240 to 255.
     */
    public static final Zero[] extensions = new Zero[1];


    /**
     * While this is null, opcode 60 only skips its one operand byte.
     */
    public static Zero extension = null;
    /**
     * Milliseconds that opCalendarNow adds to the current time. It is static, so one value applies
     * to every interpreter. Scripts set and read it through the special calendar field code -3.
     */
    private static long timeOffset = 0;
    /**
     * Shared by all interpreters. Opcode 156 plays through it and opcode 157 stops it.
     */
    public static final SoundManager soundManager = new SoundManager(8, 800, 2);
    /**
     * Created by startWorker. Every worker and script opcode dereferences it without a check, so
     * startWorker must have run first.
     */
    private static WorkerThread workerThread;

    /**
     * Static. execute's error report and opcodes 128 and 129 skip their call while this is null.
     */
    public static Display display = null;
    /**
     * Decoder used by opDecodeShape and passed to Events by opMenuDispatch. It is set through
     * setResourceLoader.
     */
    private static ChunkDecoder resourceLoader;
    /**
     * initMedia assigns the same object to this field and to mediaManager. Most media opcodes go
     * through this field; track registration and stop go through mediaManager.
     */
    public static MediaHost mediaHost;
    private static MediaHost mediaManager;
    /**
     * Set by initMedia and read through getPlatform, for example by the media listener to defer
     * work.
     */
    private static Platform platform;

    /**
     * The stacks start empty at fixed capacities and the variable array starts with 24 slots. code
     * stays null until execute assigns it.
     */
    public ScriptInterpreter() {
        codeLength = 0;
        intStack = new int[32];
        frameStack = new int[32];
        objStack = new Object[16];
        intSp = 0;
        frameSp = 0;
        objSp = 0;
        variables = new Object[24];
    }

    /**
     * Resets only the pointers; variables, code and codeLength are kept. An exception that escapes
     * execute leaves the pointers where they were, so this is how they return to zero.
     */
    public final void resetStacks() {
        objSp = 0;
        frameSp = 0;
        intSp = 0;
    }

    // Strings are stored with a 1-byte length (high bit set) or a 2-byte length.
    private String readString(int offset) {
        byte[] code = this.code;
        int skip = 1;
        // Example: the bytes 0x83 'a' 'b' 'c' give "abc" with skip 1, and 0x01 0x02 give a
        // 258-byte string starting two bytes later. The two-byte form must keep its high bit
        // clear, so it reaches at most 32767. Bytes are converted with the platform's default
        // charset.
        int len = code[offset] & 0xFF;
        if ((len & 128) == 128) {
            len = len & 127;
        } else {
            len = (len << 8) | (code[offset + 1] & 0xFF);
            skip = 2;
        }

        return new String(code, offset + skip, len);
    }

    public final void pushObject(Object value) {
        // No check beyond the array itself; a 17th object throws ArrayIndexOutOfBoundsException.
        objStack[objSp++] = value;
    }

    private Object popObject() {
        Object value = objStack[--objSp];
        // Clearing the slot drops the stack's reference, so a popped object can be garbage
        // collected.
        objStack[objSp] = null;
        return value;
    }

    public final void setVariable(Object value, int index) {
        // Example: with 24 slots, index 30 resizes the array through ArrayUtil.resize to 31
        // entries before the store.
        if (index >= variables.length) {
            variables = ArrayUtil.resize(variables, index + 1);
        }
        variables[index] = value;
    }

    private Object getVariable(int index) {
        // Unlike setVariable, this does not grow the array, so an index past the end throws.
        return variables[index];
    }

    public final void pushInt(int value) {
        intStack[intSp++] = value;
    }

    private int popInt() {
        // Popped int slots are not cleared, since ints hold no references.
        return intStack[--intSp];
    }

    private void opNewByteArray() {
        // The size comes from the int stack; a negative size throws NegativeArraySizeException.
        pushObject(new byte[popInt()]);
    }

    private void opLoadByte() {
        // Pops the array first, then the index. The byte is pushed unsigned, so 0xFF becomes 255.
        pushInt(((byte[])popObject())[popInt()] & 0xFF);
    }

    /**
     * The value int is pushed before the index int, and the array is on the object stack. Java
     * pops the array, then the index, then the value, and stores only the value's low eight bits.
     */
    private void opStoreByte() {
        ((byte[])popObject())[popInt()] = (byte) popInt();
    }

    private void opSeedRandom() {
        // The seed is a long taken from two int slots, with the high word on top.
        random.setSeed(popLong());
    }

    private void opRandomInt() {
        // Pushes any int value, negatives included.
        pushInt(random.nextInt());
    }

    private void opPushTrue() {
        // Same effect as pushInt(1), but writes the slot directly.
        intStack[intSp++] = 1;
    }

    private void opPushSize() {
        // Pushes the count of bytes in use, not the array capacity.
        pushInt(codeLength);
    }

    /**
     * Used by opcode 56. It pushes the address of the inline string so opcode 63 can read it
     * later, and returns the address just past the string. Example: a length byte 0x85 at offset
     * 40 gives length 5 with skip 1, so the next offset is 46.
     */
    private int skipString(int offset) {
        byte[] code = this.code;

        pushInt(offset);
        int skip = 1;
        int len = code[offset] & 0xFF;
        if ((len & 128) == 128) {
            len = len & 127;
        } else {
            len = (len << 8) | (code[offset + 1] & 0xFF);
            skip = 2;
        }

        return offset + skip + len;
    }

    private void opCalendarNow() {
        // A calendar set to the current time in the default time zone.
        Calendar instance = Calendar.getInstance();
        // An offset of one minute or less is ignored. 30000 ms leaves the time unchanged, while
        // 120000 ms moves it two minutes ahead.
        if (Math.abs(timeOffset) > 60000L) {
            Date time = instance.getTime();
            time.setTime(time.getTime() + timeOffset);
            instance.setTime(time);
        }

        pushObject(instance);
    }

    private void opCalendarGet() {
        // Negative field codes are special; any other code goes to Calendar.get and must be a
        // Calendar field constant. The calendar is popped even for -3, which ignores it.
        final int field = popInt();
        final Calendar calendar = (Calendar) popObject();
        // -3 pushes the static offset as a long, -2 pushes the time zone ID string and -1 pushes
        // epoch milliseconds as a long.
        switch (field) {
            case -3:
                pushLong(timeOffset);
                return;
            case -2:
                pushObject(calendar.getTimeZone().getID());
                return;
            case -1:
                pushLong(calendar.getTime().getTime());
                return;
            default:
                pushInt(calendar.get(field));
        }
    }

    private void opCalendarSet() {
        // The value to set lies beneath the field code. It is a long for -3 and -1, an int for
        // ordinary fields, and for -2 a time zone ID on the object stack beneath the calendar.
        final int field = popInt();
        final Calendar calendar = (Calendar) popObject();
        switch (field) {
            case -3:
                // The offset is static, so the new value affects every interpreter's later
                // opCalendarNow.
                timeOffset = popLong();
                return;
            case -2:
                calendar.setTimeZone(TimeZone.getTimeZone((String) popObject()));
                return;
            case -1:
                calendar.setTime(new Date(popLong()));
                return;
            default:
                calendar.set(field, popInt());
        }
    }

    private int opJumpAbsolute(int offset) {
        // Opcode 52 leaves the address after its 4-byte operand on the int stack as a
        // continuation, then jumps to the absolute address the operand holds.
        pushInt(offset + 4);

        return ByteCodec.readInt(code, offset);
    }

    private int opCall(final int offset) {
        // Opcode 50 saves the current offset, just past the opcode, as a return address on the
        // frame stack. It then jumps to the address on top of the int stack; opcode 16 later
        // returns to the saved offset.
        frameStack[frameSp++] = offset;
        return popInt();
    }

    private int readByteOperand(int offset) {
        // The byte is sign-extended, so 0xFF pushes -1 and 0x7F pushes 127.
        pushInt(code[offset]);
        return offset + 1;
    }

    private int readIntOperand(int offset) {
        // Opcode 3 reads a 4-byte immediate with ByteCodec.readInt, then skips past it.
        pushInt(ByteCodec.readInt(code, offset));
        return offset + 4;
    }

    private void opDup() {
        // Copies the top without popping; on an empty stack the read at index -1 throws.
        pushInt(intStack[intSp - 1]);
    }

    private void opSwap() {
        // Exchanges the two top ints.
        final int a = popInt();
        final int b = popInt();

        pushInt(a);
        pushInt(b);
    }

    private void opDupPair() {
        // Copies the second entry onto the top, so [1, 2] becomes [1, 2, 1].
        pushInt(intStack[intSp - 2]);
    }

    private void opRotate() {
        // Moves the third entry to the top: [x, y, z] with z on top becomes [y, z, x].
        final int a = popInt();
        final int b = popInt();
        final int pos = popInt();

        pushInt(b);
        pushInt(a);
        pushInt(pos);
    }

    private void opPop() {
        // Discards the top without reading it.
        intSp--;
    }

    private void opStoreFrame() {
        // Moves an int from the operand stack to the frame stack. Paired with opLoadFrame, this
        // lets scripts stash values or set up the limit and counter pair that opLoopBack expects.
        frameStack[frameSp++] = popInt();
    }

    private void opLoadFrame() {
        pushInt(frameStack[--frameSp]);
    }

    private void opFrameDup1() {
        // These three copy the frame entry one, two or three deep without popping. For the
        // innermost loop, the counter is at depth one and the limit at depth two.
        pushInt(frameStack[frameSp - 1]);
    }

    private void opFrameDup2() {
        pushInt(frameStack[frameSp - 2]);
    }

    private void opFrameDup3() {
        pushInt(frameStack[frameSp - 3]);
    }

    private int opEnterFrame(int start) {
        // Opcode 14 has a two-byte operand. The return address skips that operand, and the target
        // lies before the opcode byte (start - 1) by the value readOffset returns. Example: the
        // opcode at 99 with value 20 jumps to 79 and later returns to 102.
        frameStack[frameSp++] = start + 2;
        return start - 1 - ByteCodec.readOffset(code, start);
    }

    private int opCallAbsolute(int offset) {
        // Opcode 15 saves a return address past its 4-byte operand; the operand itself is the
        // absolute target.
        frameStack[frameSp++] = offset + 4;
        return ByteCodec.readInt(code, offset);
    }

    private int popFrame() {
        // Opcode 16 returns through this; with an empty frame stack it ends execute instead.
        return frameStack[--frameSp];
    }

    private int opBranchIfFalse(int offset) {
        int val = popInt();

        // The operand is an unsigned forward distance counted from the byte after it. Example:
        // operand 5 at offset 10 jumps to 16 when the popped value is 0; otherwise execution
        // continues at 11.
        if (val == 0) {
            return offset + 1 + (code[offset] & 0xFF);
        }
        return offset + 1;
    }

    private int opJumpForward(int offset) {
        // Unconditional form of the same jump; it can reach 0 to 255 bytes ahead.
        return offset + 1 + (code[offset] & 0xFF);
    }

    private int opBranchBackIfFalse(int offset) {
        int val = popInt();

        // Jumps backward when the popped value is zero, measuring from the operand byte itself.
        // Example: operand 8 at offset 20 goes to 12. A nonzero value continues past the operand.
        if (val == 0) {
            return offset - (code[offset] & 0xFF);
        }
        return offset + 1;
    }

    // Increments the loop counter on the frame stack and jumps back until it reaches the limit.
    private int opLoopBack(int offset) {
        // The frame stack holds the limit beneath the counter. Example: with limit 3, counter 2
        // becomes 3 and reaches the limit, so both entries are dropped and execution continues
        // after the operand. Counter 0 becomes 1 and jumps back by the operand byte.
        frameStack[frameSp - 1]++;
        if (frameStack[frameSp - 1] >= frameStack[frameSp - 2]) {
            frameSp -= 2;
            return offset + 1;
        }
        return offset - (code[offset] & 0xFF);
    }

    private void opAddInt() {
        // Wraps on overflow, as Java int arithmetic does.
        pushInt(popInt() + popInt());
    }

    // A long takes two int slots: low word first, high word on top.
    private void pushLong(long value) {
        // Example: -1L pushes 0xFFFFFFFF twice, and 4294967296L pushes 0 and then 1.
        pushInt((int) (value & 0xFFFFFFFFL));
        pushInt((int) ((value >>> 32) & 0xFFFFFFFFL));
    }

    private long popLong() {
        // Java evaluates the left operand first, so the first pop is the high word. Masking each
        // half keeps the low word's sign bit from spreading into the high half.
        return (popInt() & 0xFFFFFFFFL) << 32 | (popInt() & 0xFFFFFFFFL);
    }

    private void opSubLong() {
        // The right operand is on top, so a is the value pushed first: pushing 10 then 3 gives 7.
        // Every two-operand long and int handler follows this order.
        long b = popLong();
        long a = popLong();
        pushLong(a - b);
    }

    private void opDivLong() {
        long b = popLong();
        long a = popLong();
        // Truncates toward zero. A zero divisor throws ArithmeticException, which execute reports
        // and rethrows.
        pushLong(a / b);
    }

    private void opRemLong() {
        long b = popLong();
        long a = popLong();
        // The remainder takes the sign of the dividend, so -7 % 3 is -1.
        pushLong(a % b);
    }

    private void opLessLong() {
        long b = popLong();
        long a = popLong();
        // The result is pushed as a single int, 1 or 0, not as a long.
        if (a < b) {
            pushInt(1);
        } else {
            pushInt(0);
        }
    }

    private void opSubInt() {
        int b = popInt();
        int a = popInt();
        pushInt(a - b);
    }

    private void opMulInt() {
        // Operand order does not matter here; overflow wraps.
        pushInt(popInt() * popInt());
    }

    private void opDivInt() {
        int b = popInt();
        int a = popInt();
        // Truncates toward zero, and a zero divisor throws ArithmeticException. Integer.MIN_VALUE
        // / -1 stays Integer.MIN_VALUE.
        pushInt(a / b);
    }

    private void opRemInt() {
        int b = popInt();
        int a = popInt();
        pushInt(a % b);
    }

    private void opAbsInt() {
        // Math.abs(Integer.MIN_VALUE) stays negative.
        pushInt(Math.abs(popInt()));
    }

    private void opNotInt() {
        // Logical not: 0 becomes 1, and any nonzero value becomes 0.
        pushInt(popInt() == 0 ? 1 : 0);
    }

    private void opAndInt() {
        // Bitwise, so 2 & 1 gives 0 even though both operands are nonzero.
        pushInt(popInt() & popInt());
    }

    private void opLessInt() {
        // Signed comparison that pushes 1 or 0.
        int b = popInt();
        int a = popInt();
        if (a < b) {
            pushInt(1);
        } else {
            pushInt(0);
        }
    }

    private void opGreaterInt() {
        int b = popInt();
        int a = popInt();
        if (a > b) {
            pushInt(1);
        } else {
            pushInt(0);
        }
    }

    private void opEqualInt() {
        // The wrapped difference is zero exactly when the two ints are equal, so this is a plain
        // equality test.
        pushInt(popInt() - popInt() == 0 ? 1 : 0);
    }


    private int opLoadWordAt(int offset) {
        // Opcode 40 takes a 3-byte operand naming an address in code. It pushes the 4-byte value
        // stored there and skips the operand.
        int addr = ByteCodec.readMedium(code, offset);
        pushInt(ByteCodec.readInt(code, addr));
        return offset + 3;
    }

    private void opLoadWordFromStack() {
        // The address comes from the int stack; reading past the array throws.
        pushInt(ByteCodec.readInt(code, popInt()));
    }

    private void opLoadByteFromStack() {
        // The byte is pushed unsigned.
        pushInt(code[popInt()] & 0xFF);
    }

    private void opLoadShortFromStack() {
        // Pushes a two-byte value as ByteCodec.readShort decodes it.
        pushInt(ByteCodec.readShort(code, popInt()));
    }

    private void opStoreWordToStack() {
        // The address is on top with the value beneath it; scripts use the code array as writable
        // memory.
        int addr = popInt();
        int val = popInt();

        ByteCodec.writeInt(val, code, addr);
    }

    private void opStoreByteToStack() {
        int addr = popInt();
        int val = popInt();

        // Only the low eight bits are stored.
        code[addr] = (byte) (val & 0xFF);
    }

    private void opStoreShortToStack() {
        int addr = popInt();
        int val = popInt();

        ByteCodec.writeShort(val, code, addr);
    }

    private void opReserveCode() {
        // Example: codeLength 100, code.length 120 and size 30 give 130 > 120, so the array is
        // replaced through ArrayUtil.grow(code, 30) and codeLength becomes 130. Because the field
        // changes, execute returns the new array.
        int size = popInt();
        if (codeLength + size > code.length) {
            code = ArrayUtil.grow(code, size);
        }
        codeLength += size;
    }

    private void opArrayCopy() {
        int size = popInt();
        int dst = popInt();
        int src = popInt();

        // Operands are size on top, then destination, then source. System.arraycopy copies as if
        // through a temporary, so overlapping ranges inside code come out right.
        System.arraycopy(code, src, code, dst, size);
    }

    private int opReturnOffset(int offset) {
        // Opcode 53 pushes the current offset onto the int stack, then continues at the return
        // address popped from the frame stack.
        pushInt(offset);

        return popFrame();
    }

    private int opReturnWord(int offset) {
        // Opcode 54 instead pushes the 4-byte value at the current offset, then returns the same
        // way. The operand is not skipped because control moves to the return address.
        pushInt(ByteCodec.readInt(code, offset));

        return popFrame();
    }

    /**
     * RenderContext.onCell: the cell goes on the object stack for its layout code, which
     * runCell below then runs from the cell's offset with the dirty flag on the int stack. That
     * code pops both and ends with opcode 61. The calling script's code is then in place again.
     */
    public final void onCell(Menu menu) {
        pushObject(menu);
    }

    public final void runCell(byte[] code, boolean dirty) {
        final byte[] caller = this.code;
        pushInt(dirty ? 1 : 0);
        try {
            execute(code, ((Menu) objStack[objSp - 1]).offset);
        } finally {
            this.code = caller;
        }
    }

    private int opExtensionDispatch(int offset, int base) {
        // With no extension installed, the operand byte is skipped and execution continues.
        // Otherwise Zero.zero() supplies the next offset.
        if (extension == null) {
            return offset + 1;
        }
        return Zero.zero();
    }

    private void opStringOf() {
        // Pairs with opcode 56, which pushed the address of an inline string.
        pushObject(readString(popInt()));
    }

    private void opConcatStrings() {
        // The top is the second part, so pushing "ab" then "cd" gives "abcd". A null entry makes
        // toString throw NullPointerException.
        String b = popObject().toString();
        String a = popObject().toString();

        pushObject(new StringBuffer().append(a).append(b).toString());
    }

    private void opTrimLastChar() {
        String str = popObject().toString();
        // An empty string is left as it is; "abc" becomes "ab".
        if (str.length() > 0) {
            try {
                str = str.substring(0, str.length() - 1);
            } catch (IndexOutOfBoundsException e) {
                str = "";
            }
        }

        pushObject(str);
    }

    private void opStringOp() {
        // Reads the string without popping it; the int on top selects the operation. For 3, the
        // char index comes next on the int stack and the string stays. For 2 the string is parsed
        // as a decimal int and left in place, and non-numeric text throws NumberFormatException.
        // For 1 it is replaced by itself minus the last char, and for 0 it is upper-cased in
        // place. Other codes change nothing.
        String str = objStack[objSp - 1].toString();
        int type = popInt();
        switch (type) {
            case 3:
                pushInt(str.charAt(popInt()));
                return;
            case 2:
                pushInt(Integer.parseInt(str));
                return;
            case 1:
                opTrimLastChar();
                return;
            case 0:
                objStack[objSp - 1] = str.toUpperCase();
        }
    }

    private void opDupTop() {
        // Pushes the same reference again, so both entries refer to one object.
        pushObject(objStack[objSp - 1]);
    }

    private void opDiscard() {
        // The popped value is discarded and its slot cleared.
        popObject();
    }

    private void opSwapTwo() {
        // Exchanges the two top objects.
        Object a = popObject();
        Object b = popObject();

        pushObject(a);
        pushObject(b);
    }

    private void opLoadVariable() {
        // The index comes from the int stack; reading does not grow the array, so an index past
        // the end throws.
        int index = popInt();
        pushObject(variables[index]);
    }

    private void opStoreVariable() {
        // The index is on the int stack and the value on the object stack. A large index grows the
        // array.
        int index = popInt();
        setVariable(popObject(), index);
    }

    private void opEqualObjects() {
        final Object b = popObject();
        final Object a = popObject();
        int result;
        // Uses equals when both values are non-null and identity otherwise. Two nulls compare
        // equal; null against a non-null value compares unequal.
        if (a != null && b != null) {
            if (b.equals(a)) {
                result = 1;
            } else {
                result = 0;
            }
        } else if (a == b) {
            result = 1;
        } else {
            result = 0;
        }

        pushInt(result);
    }

    private void opIntToString() {
        // Decimal text, with a leading minus sign for negative values.
        pushObject(Integer.toString(popInt()));
    }

    private void opSearchInts() {
        final SearchTable table = (SearchTable) popObject();
        final int key = popInt();
        // SearchTable rewrites the int stack from the key and returns the new stack pointer.
        // opSearchObjects does the same with the object stack.
        intSp = table.searchInts(key, intStack, intSp);
    }

    private void opSearchObjects() {
        final SearchTable table = (SearchTable) popObject();
        final int key = popInt();
        objSp = table.searchObjects(key, objStack, objSp);
    }

    /**
     * The given offset is the first opcode. The loop runs until opcode 61, or opcode 16 with an
     * empty frame stack, and returns the code field, which may be a grown array.
     */
    public final byte[] execute(byte[] code, int offset) {
        final int base = offset;
        this.code = code;
        try {
            while (true) {
                int op;
                // The opcode byte is read unsigned and the offset advanced first. Each handler
                // therefore receives the offset of its first operand byte and returns the offset
                // just past its operands.
                switch (op = (0xFF & this.code[offset++])) {
                    case 1:
                        pushInt(0);
                        break;
                    case 2:
                        opPushTrue();
                        break;
                    case 4:
                        opDup();
                        break;
                    case 5:
                        opSwap();
                        break;
                    case 6:
                        opDupPair();
                        break;
                    case 7:
                        opRotate();
                        break;
                    case 8:
                        opPop();
                        break;
                    case 9:
                        opStoreFrame();
                        break;
                    case 10:
                        opLoadFrame();
                        break;
                    case 11:
                        opFrameDup1();
                        break;
                    case 12:
                        opFrameDup2();
                        break;
                    case 13:
                        opFrameDup3();
                        break;
                    case 3:
                        offset = readIntOperand(offset);
                        break;
                    case 50:
                        offset = opCall(offset);
                        break;
                    case 14:
                        offset = opEnterFrame(offset);
                        break;
                    case 15:
                        offset = opCallAbsolute(offset);
                        break;
                    case 17:
                        offset = opBranchIfFalse(offset);
                        break;
                    case 22:
                        offset = opBranchBackIfFalse(offset);
                        break;
                    case 19:
                        offset = opJumpForward(offset);
                        break;
                    case 21:
                        offset = opLoopBack(offset);
                        break;
                    case 16:
                        // Returning from the outermost level ends execution.
                        if (this.frameSp == 0) {
                            return this.code;
                        }
                        offset = popFrame();
                        break;
                    case 36:
                        opLessLong();
                        break;
                    case 39:
                        opEqualInt();
                        break;
                    case 27:
                        opSubLong();
                        break;
                    case 30:
                        opDivLong();
                        break;
                    case 32:
                        opRemLong();
                        break;
                    case 71:
                        opEqualObjects();
                        break;
                    case 24:
                        opAddInt();
                        break;
                    case 26:
                        opSubInt();
                        break;
                    case 28:
                        opMulInt();
                        break;
                    case 29:
                        opDivInt();
                        break;
                    case 31:
                        opRemInt();
                        break;

                    case 33:
                        opAbsInt();
                        break;

                    case 61:
                        // Halts at once, whatever is on the frame stack.
                        return this.code;
                    case 72:
                        pushObject(null);
                        break;

                    case 54:
                        offset = opReturnWord(offset);
                        break;
                    case 53:
                        offset = opReturnOffset(offset);
                        break;
                    case 62:
                        opIntToString();
                        break;
                    case 63:
                        opStringOf();
                        break;
                    case 64:
                        opConcatStrings();
                        break;
                    case 65:
                        opStringOp();
                        break;
                    case 66:
                        opDupTop();
                        break;
                    case 67:
                        opDiscard();
                        break;
                    case 68:
                        opSwapTwo();
                        break;
                    case 69:
                        opLoadVariable();
                        break;
                    case 70:
                        opStoreVariable();
                        break;
                    case 52:
                        offset = opJumpAbsolute(offset);
                        break;
                    case 51:
                        opPushSize();
                        break;
                    case 60:
                        offset = opExtensionDispatch(offset, base);
                        break;
                    case 77:
                        opNewByteArray();
                        break;
                    case 79:
                        opLoadByte();
                        break;
                    case 78:
                        opStoreByte();
                        break;
                    case 47:
                        opReserveCode();
                        break;
                    case 48:
                        opArrayCopy();
                        break;
                    case 49:
                        pushObject(this.code);
                        break;
                    case 40:
                        offset = opLoadWordAt(offset);
                        break;
                    case 41:
                        opLoadWordFromStack();
                        break;
                    case 42:
                        opLoadByteFromStack();
                        break;
                    case 43:
                        opLoadShortFromStack();
                        break;
                    case 44:
                        opStoreWordToStack();
                        break;
                    case 45:
                        opStoreByteToStack();
                        break;
                    case 46:
                        opStoreShortToStack();
                        break;
                    case 73:
                        opSearchInts();
                        break;
                    case 74:
                        opSearchObjects();
                        break;
                    case 0:
                        offset = readByteOperand(offset);
                        break;
                    case 38:
                        opGreaterInt();
                        break;
                    case 76:
                        opRandomInt();
                        break;
                    case 75:
                        opSeedRandom();
                        break;
                    case 56:
                        offset = skipString(offset);
                        break;
                    case 55:
                        // Opcode 55 does nothing.
                        break;
                    case 37:
                        opLessInt();
                        break;
                    case 34:
                        opNotInt();
                        break;
                    case 35:
                        opAndInt();
                        break;


                    case 57:
                        opCalendarNow();
                        break;
                    case 58:
                        opCalendarGet();
                        break;
                    case 59:
                        opCalendarSet();
                        break;
                    default:
                        // The high nibble selects an opcode group.
                        switch (op >>> 4) {
                            // Only opcodes not matched by the cases above reach this switch. For
                            // example, 80 has high nibble 5 and goes to dispatchMath, and 144 goes
                            // to dispatchStorage. An opcode that its group does not list has no
                            // effect and keeps the offset.
                            case 5:
                                offset = dispatchMath(this, op, offset);
                                break;
                            case 6:
                                offset = dispatchMenu(this, op, offset);
                                break;
                            case 7:
                                offset = dispatchWorker(this, op, offset);
                                break;
                            case 8:
                                offset = dispatchDisplay(this, op, offset);
                                break;
                            case 9:
                                offset = dispatchStorage(this, op, offset);
                                break;
                            case 10:
                                offset = dispatchMedia(this, op, offset);
                                break;
                            default:
                                // For opcodes 240 to 255 the index is 0, the only slot. When that
                                // slot is filled, Zero.zero() gives the next offset; when it is
                                // empty, the opcode is skipped.
                                if (extensions[(op - 240) >>> 4] != null) {
                                    offset = Zero.zero();
                                }
                                break;
                        }
                        break;
                }
            }
        } catch (RuntimeException e) {
            // The report receives the frame stack, which holds return addresses and loop state,
            // plus the failing offset. The exception is rethrown either way, and the stacks are
            // left as they were.
            if (display != null) {
                display.reportError(e, this.frameStack, this.frameSp, offset);
            }

            throw e;
        }
    }

    private static void opDistance(ScriptInterpreter interp) {
        // In these two-operand helpers the top int is the second argument, so the value pushed
        // first comes first. Example: pushing 5 then 2 calls MathOps.distance(5, 2).
        int b = interp.popInt();
        interp.pushInt(MathOps.distance(interp.popInt(), b));
    }

    private static void opScale(ScriptInterpreter interp) {
        int b = interp.popInt();
        interp.pushInt(MathOps.scale(interp.popInt(), b));
    }

    private static void opRatio(ScriptInterpreter interp) {
        int b = interp.popInt();
        interp.pushInt(MathOps.ratio(interp.popInt(), b));
    }

    private static void opSum(ScriptInterpreter interp) {
        int b = interp.popInt();
        interp.pushInt(MathOps.sum(interp.popInt(), b));
    }

    private static void opProduct(ScriptInterpreter interp) {
        int b = interp.popInt();
        interp.pushInt(MathOps.product(interp.popInt(), b));
    }

    private static void opLow(ScriptInterpreter interp) {
        interp.pushInt(MathOps.low(interp.popInt()));
    }

    private static void opHigh(ScriptInterpreter interp) {
        interp.pushInt(MathOps.high(interp.popInt()));
    }

    private static void opHalf(ScriptInterpreter interp) {
        interp.pushInt(MathOps.half(interp.popInt()));
    }

    private static void opNegate(ScriptInterpreter interp) {
        interp.pushInt(MathOps.negate(interp.popInt()));
    }

    private static void opInvert(ScriptInterpreter interp) {
        interp.pushInt(MathOps.invert(interp.popInt()));
    }

    private static void opSign(ScriptInterpreter interp) {
        interp.pushInt(MathOps.sign(interp.popInt()));
    }

    private static void opClamp(ScriptInterpreter interp) {
        interp.pushInt(MathOps.clamp(interp.popInt()));
    }

    private static void opMix(ScriptInterpreter interp) {
        // Java evaluates arguments left to right, so here the top int is the first argument, the
        // reverse of the two-operand helpers above.
        interp.pushInt(MathOps.mix(interp.popInt(), interp.popInt()));
    }

    private static void opMulLong(ScriptInterpreter interp) {
        // Long multiply with the usual two-slot layout; the product wraps on overflow.
        long b = interp.popLong();
        interp.pushLong(interp.popLong() * b);
    }

    private int dispatchMath(ScriptInterpreter interp, int op, int offset) {
        switch (op) {
            case 80:
                opDistance(interp);
                break;
            case 81:
                opScale(interp);
                break;
            case 82:
                opRatio(interp);
                break;
            case 83:
                opSum(interp);
                break;
            case 84:
                opProduct(interp);
                break;
            case 85:
                opLow(interp);
                break;
            case 86:
                opHigh(interp);
                break;
            case 87:
                opHalf(interp);
                break;
            case 88:
                opNegate(interp);
                break;
            case 89:
                opInvert(interp);
                break;
            case 90:
                opSign(interp);
                break;
            case 91:
                opClamp(interp);
                break;
            case 92:
                opMix(interp);
                break;
            case 95:
                opMulLong(interp);
                break;
        }
        // The offset never changes, because math opcodes take no inline operands.
        return offset;
    }

    // Record layout: a type byte (0 = UTF string, 1 = byte array, 2 = int) followed by the value.
    private static void opDbLoad(ScriptInterpreter interp) {
        Object result = null;
        // The store key is the popped name with a fixed "_db_" prefix. toString makes a null name
        // throw.
        String key = new StringBuffer().append("_db_").append(interp.popObject().toString()).toString();
        // Slot 6 must hold the StoreManager.
        StoreManager store = (StoreManager)interp.getVariable(6);
        DataInputStream dis = null;
        try {
            InputStream is = store.openInput(key);
            // A missing record pushes null and returns at once.
            if (is == null) {
                interp.pushObject(null);
                return;
            }
            dis = new DataInputStream(is);
            // An unknown type byte, or -1 at end of stream, leaves result null.
            switch (dis.read()) {
                case 0:
                    result = dis.readUTF();
                    break;
                case 1:
                    final byte[] bytes = new byte[dis.readInt()];
                    dis.readFully(bytes);
                    result = bytes;
                    break;
                case 2:
                    result = new Integer(dis.readInt());
                    break;
            }
        } catch (Exception e) {
            // After a read failure, the key is passed to store.open, the same call opDbStore makes
            // for a null value, once the stream is closed: an open store cannot be dropped. null
            // is pushed because result was never assigned.
            try {
                dis.close();
            } catch (Exception ee) {}
            store.open(key);
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception ee) {}
        }

        interp.pushObject(result);
    }

    private static void opDbStore(ScriptInterpreter interp) {
        // The value is on top of the object stack with the name beneath it.
        final Object value = interp.popObject();
        final String key = new StringBuffer().append("_db_").append(interp.popObject().toString()).toString();
        final StoreManager store = (StoreManager) interp.getVariable(6);

        DataOutputStream dos = null;
        // Storing null calls store.open(key) instead of writing a record.
        if (value == null) {
            store.open(key);
            return;
        }
        try {
            dos = new DataOutputStream(store.openOutput(key));
            // String and StringBuffer values are written as type 0 UTF text, byte arrays as type 1
            // with a length prefix, and Integers as type 2. Any other type opens the output but
            // writes nothing.
            if (!(value instanceof String) && !(value instanceof StringBuffer)) {
                if (value instanceof byte[]) {
                    byte[] bytes = (byte[]) value;
                    dos.write(1);
                    dos.writeInt(bytes.length);
                    dos.write(bytes, 0, bytes.length);
                } else if (value instanceof Integer) {
                    Integer intVal = (Integer) value;
                    dos.write(2);
                    dos.writeInt(intVal.intValue());
                }
            } else {
                dos.write(0);
                dos.writeUTF(value.toString());
            }
        } catch (Exception e) {
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e) {
                // A failed close passes the key to store.open. Failures while writing are
                // swallowed by the catch above.
                store.open(key);
            }
        }
    }

    private static void opDbLoadIntOrDefault(ScriptInterpreter interp) {
        // The default int is on the int stack and the name on the object stack. A missing record
        // (null) yields the default: with default 7 and no record, 7 is pushed.
        int defaultVal = interp.popInt();
        opDbLoad(interp);
        Integer intVal = (Integer) interp.popObject();
        if (intVal != null) {
            interp.pushInt(intVal.intValue());
            return;
        }
        interp.pushInt(defaultVal);
    }

    private static void opDbStoreInt(ScriptInterpreter interp) {
        // Boxes the top int and stores it under the name already on the object stack. This is the
        // write-side counterpart of opcode 146.
        interp.pushObject(new Integer(interp.popInt()));
        opDbStore(interp);
    }

    private static void opDecodeRecord(ScriptInterpreter interp) {
        Object raw = interp.popObject();
        Record record = null;
        // Only a non-empty byte array is parsed. Anything else, or an IOException from
        // Record.read, pushes null.
        if (raw instanceof byte[]) {
            byte[] bytes = (byte[]) raw;
            if (bytes.length > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                DataInputStream dis = new DataInputStream(bais);
                try {
                    record = Record.read(dis);
                    dis.close();
                } catch (IOException e) {
                }
            }
        }
        interp.pushObject(record);
    }

    private static void opRecordField(ScriptInterpreter interp) {
        // Pushes the record's value field as an int.
        interp.pushInt(((Record)interp.popObject()).value);
    }

    private static void opNewTable(ScriptInterpreter interp) {
        interp.pushObject(new Hashtable());
    }

    private static void opTableGet(ScriptInterpreter interp) {
        // The key is on top with the table beneath it.
        final String key = interp.popObject().toString();
        final Hashtable table = (Hashtable) interp.popObject();
        String value = "";
        try {
            // A missing key makes get return null, so null is pushed. The empty string survives
            // only when get or the String cast throws, as it does for a non-String value.
            value = (String) table.get(key);
        } catch (Exception ex) {
        }
        interp.pushObject(value);
    }

    private static void opTablePut(ScriptInterpreter interp) {
        // The value is on top, then the key, then the table. Both key and value go through
        // toString, so Hashtable never receives null.
        final String value = interp.popObject().toString();
        final String key = interp.popObject().toString();
        final Hashtable table = (Hashtable) interp.popObject();
        try {
            table.put(key, value);
        } catch (Exception ex) {
        }
    }

    private static void opTableToQuery(ScriptInterpreter interp) {
        // The prefix string is on top with the table beneath. Each entry appends "&key=value" in
        // Hashtable enumeration order, not insertion order; prefix "q" with {a: "1"} yields
        // "q&a=1". Keys and values are cast to String.
        String result = interp.popObject().toString();
        final Hashtable table = (Hashtable)interp.popObject();
        for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
            final String key = (String) keys.nextElement();
            final String token = (String) table.get(key);
            result = new StringBuffer().append(result).append("&").append(key).append("=").append(token).toString();
        }

        interp.pushObject(result);
    }

    private static void opClearStorage(ScriptInterpreter interp) {
        final StoreManager storeManager = (StoreManager) interp.getVariable(6);
        // Calls close on the StoreManager in slot 6.
        storeManager.close();
    }

    private static void opPlayToneOp(ScriptInterpreter interp) {
        interp.playToneNow();
    }

    private static void opPlaySoundOp(ScriptInterpreter interp) {
        interp.playSoundData();
    }

    private void playToneNow() {
        // Stack order is note, then duration, then volume on top. Manager.playTone takes a MIDI
        // note number, a duration in milliseconds and a volume from 0 to 100. MediaException and
        // IllegalArgumentException are swallowed, so a tone that cannot play is silent.
        int volume = popInt();
        int duration = popInt();
        int note = popInt();

        try {
            Manager.playTone(note, duration, volume);
        } catch (MediaException e) {
        } catch (IllegalArgumentException e2) {
        }
    }

    private void playSoundData() {
        // The ints are popped as offset on top, then loop count, then priority; the data array is
        // on the object stack. At offset sits a 4-byte length, followed by that many sound bytes.
        // Any nonzero priority is passed as true.
        int offset = popInt();
        int loopCount = popInt();
        int priority = popInt();
        byte[] data = (byte[]) popObject();

        int length = ByteCodec.readInt(data, offset);
        Sound sound = new Sound(data, offset + 4, length);
        soundManager.play(sound, loopCount, priority != 0);
    }

    private static void stopSoundManager() {
        // Stops the shared sound manager, which affects every interpreter.
        soundManager.stopAll();
    }

    private static void opDisplayAvailable(ScriptInterpreter interp) {
        int index = interp.popInt();
        // Uses the static display field, not slot 0.
        interp.pushInt(display.isAvailable(index) ? 1 : 0);
    }

    private static int dispatchStorage(ScriptInterpreter interp, int op, int offset) {
        // Handles opcodes 144 to 158; 159 falls through with no effect.
        switch (op) {
            case 144:
                opDbLoad(interp);
                break;
            case 145:
                opDbStore(interp);
                break;
            case 146:
                opDbLoadIntOrDefault(interp);
                break;
            case 147:
                opDbStoreInt(interp);
                break;
            case 148:
                opDecodeRecord(interp);
                break;
            case 149:
                opRecordField(interp);
                break;
            case 150:
                opNewTable(interp);
                break;
            case 151:
                opTableGet(interp);
                break;
            case 152:
                opTablePut(interp);
                break;
            case 153:
                opTableToQuery(interp);
                break;
            case 154:
                opClearStorage(interp);
                break;
            case 155:
                opPlayToneOp(interp);
                break;
            case 156:
                opPlaySoundOp(interp);
                break;
            case 157:
                stopSoundManager();
                break;
            case 158:
                opDisplayAvailable(interp);
                break;
        }

        return offset;
    }

    private static void opMenuNew(ScriptInterpreter interp) {
        // b is on top with a beneath it. The Menu receives the current code array reference along
        // with both ints.
        int b = interp.popInt();
        int a = interp.popInt();
        interp.pushObject(new Menu(interp.code, a, b));
    }

    private static void opMenuSetValue(ScriptInterpreter interp) {
        // The Menu setters share one layout: the int argument is on the int stack and the Menu on
        // the object stack.
        int v = interp.popInt();
        ((Menu) interp.popObject()).setValue(v);
    }

    private static void opMenuSetOption(ScriptInterpreter interp) {
        int val = interp.popInt();
        ((Menu) interp.popObject()).setOption(val);
    }

    private static void opMenuSetText(ScriptInterpreter interp) {
        // A null text is passed as null rather than as the string "null".
        final Object text = interp.popObject();
        ((Menu) interp.popObject()).setText(text == null ? null : text.toString());
    }

    private static void opMenuSetIndex(ScriptInterpreter interp) {
        int val = interp.popInt();
        ((Menu) interp.popObject()).setIndex(val);
    }

    private static void opMenuSetContent(ScriptInterpreter interp) {
        final Text text = (Text) interp.popObject();
        ((Menu) interp.popObject()).setContent(text);
    }

    private static void opMenuSetSize(ScriptInterpreter interp) {
        // b is on top with a beneath it; they are passed as setSize(a, b).
        int b = interp.popInt();
        int a = interp.popInt();
        ((Menu) interp.popObject()).setSize(a, b);
    }

    private static void opMenuData(ScriptInterpreter interp) {
        interp.pushObject(((Menu)interp.popObject()).data);
    }

    private static void opMenuDispatch(ScriptInterpreter interp) {
        final Object obj = interp.popObject();
        final Menu menu = (Menu) interp.popObject();
        // Both objects are popped first. Dispatch happens only when both are non-null, and it
        // passes the slot 1 Platform and the static resource loader.
        if (menu != null && obj != null) {
            Events.instance.dispatch((Platform) interp.getVariable(1), null, currentResourceLoader(), obj.toString(), menu);
        }
    }

    private static void opTransform(ScriptInterpreter interp) {
        // The sub-operation is popped first, then the node from the object stack, then its operand
        // ints. Operands reach Drawing in push order, so for translate the first value pushed is
        // the first coordinate. Every sub-operation, unknown codes included, ends with
        // markChildDirty.
        int subOp = interp.popInt();
        final TransformNode node = (TransformNode) interp.popObject();
        // The node's matrix array is edited in place from index 0.
        final int[] data = node.matrix;

        switch (subOp) {
            case 0:
                int i1 = interp.popInt();
                int i2 = interp.popInt();
                Drawing.translate(data, 0, i2, i1);
                break;
            case 2:
                i1 = interp.popInt();
                Drawing.rotate(data, 0, i1, 0, 0);
                break;
            case 3:
                i1 = interp.popInt();
                i2 = interp.popInt();
                Drawing.rotate(data, 0, interp.popInt(), i2, i1);
                break;
            case 1:
                i1 = interp.popInt();
                Drawing.scale(data, 0, interp.popInt(), i1);
                break;
            case 4:
                i1 = interp.popInt();
                Drawing.skew(data, 0, interp.popInt(), i1);
                break;
            case 5:
                i1 = interp.popInt();
                i2 = interp.popInt();
                int i3 = interp.popInt();
                Drawing.transform(data, 0, interp.popInt(), i3, i2, i1);
                break;
        }
        node.markChildDirty();
    }

    private static void opTransformMatrix(ScriptInterpreter interp) {
        int subOp = interp.popInt();
        final TransformNode node = (TransformNode) interp.popObject();
        final int[] data = node.matrix;

        // The nine matrix entries are copied into locals before the call. The Drawing Matrix
        // variant therefore receives them as they were, whatever it then writes into data.
        final int m0 = data[0];
        final int m1 = data[1];
        final int m2 = data[2];
        final int m3 = data[3];
        final int m4 = data[4];
        final int m5 = data[5];
        final int m6 = data[6];
        final int m7 = data[7];
        final int m8 = data[8];

        // The sub-operation codes and operand order match opTransform.
        switch (subOp) {
            case 0:
                int i1 = interp.popInt();
                int i2 = interp.popInt();
                Drawing.translateMatrix(data, 0, m0, m1, m2, m3, m4, m5, m6, m7, m8, i2, i1);
                break;
            case 2:
                i1 = interp.popInt();
                Drawing.rotateMatrix(data, 0, m0, m1, m2, m3, m4, m5, m6, m7, m8, i1, 0, 0);
                break;
            case 3:
                i1 = interp.popInt();
                i2 = interp.popInt();
                Drawing.rotateMatrix(data, 0, m0, m1, m2, m3, m4, m5, m6, m7, m8, interp.popInt(), i2, i1);
                break;
            case 1:
                i1 = interp.popInt();
                Drawing.scaleMatrix(data, 0, m0, m1, m2, m3, m4, m5, m6, m7, m8, interp.popInt(), i1);
                break;
            case 4:
                i1 = interp.popInt();
                Drawing.skewMatrix(data, 0, m0, m1, m2, m3, m4, m5, m6, m7, m8, interp.popInt(), i1);
                break;
            case 5:
                i1 = interp.popInt();
                i2 = interp.popInt();
                int i3 = interp.popInt();
                Drawing.transformMatrix(data, 0, m0, m1, m2, m3, m4, m5, m6, m7, m8, interp.popInt(), i3, i2, i1);
                break;
        }
        node.markChildDirty();
    }

    private static void opMarkDirty(ScriptInterpreter interp) {
        TransformNode node = (TransformNode) interp.popObject();
        // A null node is ignored.
        if (node != null) {
            node.markDirty();
        }
    }

    private static void opMarkChildDirty(ScriptInterpreter interp) {
        TransformNode node = (TransformNode) interp.popObject();
        if (node != null) {
            node.markChildDirty();
        }
    }

    private static void opNodeParent(ScriptInterpreter interp) {
        TransformNode node = (TransformNode) interp.popObject();
        if (node != null) {
            // Pushes the node's parent, or null when the node itself is null.
            interp.pushObject(node.parent);
        } else {
            interp.pushObject(null);
        }
    }


    private static void opHitTest(ScriptInterpreter interp) {
        // The Menu is on the object stack and the type int on top of the int stack.
        final Menu menu = (Menu) interp.popObject();
        int type = interp.popInt();
        if (menu != null) {
            // Only type 0 with a non-null menu pops two more ints and pushes a result. In any
            // other case those ints stay on the int stack and nothing is pushed.
            switch (type) {
                case 0:
                    int a = interp.popInt();
                    int b = interp.popInt();
                    Shape shape = new Shape() {

                        // Counts edge crossings in a rotated frame; an odd count at a path end means the point is inside.
                        public int test(Matcher m, int startX, int startY) {
                            int previousV = 0;
                            int previousQ = 0;
                            int counter = 0;
                            int track;
                            // The walk ends when the matcher returns 6. Code 0 starts a new run:
                            // it records the point relative to start and resets the count. Code 1
                            // adds a crossing for the edge from the previous point, 4 is ignored,
                            // 5 checks parity, and any other code throws.
                            while ((track = m.next()) != 6) {
                                switch (track) {
                                    case 0: {
                                        int dx = m.x - startX;
                                        int dy = m.y - startY;
                                        // The coordinates are rotated: V = dx - dy is zero on the
                                        // diagonal dx = dy, and Q = dx + dy is non-negative on the
                                        // forward half of that diagonal.
                                        previousV = dx - dy;
                                        previousQ = dx + dy;
                                        counter = 0;
                                        continue;
                                    }
                                    case 1: {
                                        int dx = m.x - startX;
                                        int dy = m.y - startY;
                                        int currentV = dx - dy;
                                        int currentQ = dx + dy;
                                        counter += crossing(previousV, currentV, previousQ, currentQ);
                                        previousV = currentV;
                                        previousQ = currentQ;
                                        continue;
                                    }
                                    case 4:
                                        continue;
                                    case 5:
                                        // An odd count here returns -1 at once; an even count lets
                                        // the walk continue.
                                        if (counter % 2 != 0) {
                                            return -1;
                                        }
                                        continue;
                                    default: { throw new RuntimeException(); }
                                }
                            }

                            // The walk found no odd count, so it returns 1.
                            return 1;
                        }

                        private int crossing(int previousV, int currentV, int previousQ, int currentQ) {
                            // An edge counts when V moves between ≤ 0 and > 0, either way, so a
                            // corner on the diagonal counts once, and it meets V = 0 at Q > 0: that
                            // Q is cross / (previousV - currentV), so cross and the divisor share
                            // a sign. An edge through the point (Q = 0) does not count, so a point
                            // on a left edge is inside and one on a right edge is not.
                            // Example: (dx 2, dy 3) gives V -1 and Q 5, and (dx 3, dy 1) gives V 2
                            // and Q 4; cross is -14 over -3, so this edge counts 1.
                            long cross = (long) previousV * currentQ - (long) previousQ * currentV;
                            return previousV <= 0 && currentV > 0 && cross < 0 || previousV > 0 && currentV <= 0 && cross > 0 ? 1 : 0;
                        }

                    };
                    // Each coordinate is shifted right by 8 (2560 becomes 10, and -1 stays -1). b,
                    // pushed first, is the first coordinate. The node id from PathFinder.locate is
                    // pushed.
                    interp.pushInt(PathFinder.locate(menu.path, menu.pathCount, shape, b >> 8, a >> 8));
                    break;
            }
        }
    }

    private int dispatchMenu(ScriptInterpreter interp, int op, int offset) {
        // Handles opcodes 96 to 111; 105 has no handler.
        switch (op) {
            case 96:
                opMenuNew(interp);
                break;
            case 97:
                opMenuSetValue(interp);
                break;
            case 98:
                opMenuSetOption(interp);
                break;
            case 99:
                opMenuSetText(interp);
                break;
            case 100:
                opMenuSetIndex(interp);
                break;
            case 101:
                opMenuSetContent(interp);
                break;
            case 102:
                opMenuSetSize(interp);
                break;
            case 103:
                opMenuData(interp);
                break;
            case 104:
                opMenuDispatch(interp);
                break;
            case 106:
                opTransform(interp);
                break;
            case 107:
                opTransformMatrix(interp);
                break;
            case 108:
                opMarkDirty(interp);
                break;
            case 109:
                opMarkChildDirty(interp);
                break;
            case 110:
                opNodeParent(interp);
                break;
            case 111:
                opHitTest(interp);
                break;
        }

        return offset;
    }

    /**
     * Builds the static worker from the slot 1 Platform and slot 3 Listener. A script with
     * resource data goes to the primary loader; otherwise it is pushed and installed directly
     * through opWorkerSetScript. The thread is started only after that setup.
     */
    public static WorkerThread startWorker(final ScriptInterpreter interp, final Script script) {
        workerThread = new WorkerThread((Platform) interp.getVariable(1), (Listener) interp.getVariable(3));
        if (script.resourceOffset != 0) {
            workerThread.primaryLoader.load(script.resourceData, script.resourceOffset, 0, script);
        } else {
            interp.pushObject(script);
            opWorkerSetScript(interp);
        }
        workerThread.start();
        return workerThread;
    }

    private static void opWorkerSetScript(ScriptInterpreter interp) {
        final Script script = (Script) interp.popObject();
        // Copies the script's mode before handing the script over.
        workerThread.mode = script.mode;
        workerThread.setScript(script);
    }

    private static void opWorkerTakeResult(ScriptInterpreter interp) {
        // Pushes whatever takeResult returns.
        interp.pushObject(workerThread.takeResult());
    }

    private static void opWorkerClear() {
        workerThread.clear();
    }

    private static void opPrimaryLoad(ScriptInterpreter interp) {
        // The top int becomes load's second argument, the int beneath it the third, and the popped
        // object the last. The current code array is passed as the first argument. Opcode 116 uses
        // the primary loader and 117 the secondary one.
        final int offset = interp.popInt();
        final int length = interp.popInt();
        final Object owner = interp.popObject();
        workerThread.primaryLoader.load(interp.code, offset, length, owner);
    }

    private static void opSecondaryLoad(ScriptInterpreter interp) {
        final int offset = interp.popInt();
        final int length = interp.popInt();
        final Object owner = interp.popObject();
        workerThread.secondaryLoader.load(interp.code, offset, length, owner);
    }

    private static void opScriptBind(ScriptInterpreter interp) {
        // The int is on top. The transform is on top of the object stack with the script under it.
        int entry = interp.popInt();
        final TransformNode transform = (TransformNode) interp.popObject();
        final Script script = (Script) interp.popObject();

        script.bind(workerThread.secondaryLoader, transform, entry);
    }

    private static void opScriptRun(ScriptInterpreter interp) {
        final int index = interp.popInt();
        final Script script = (Script) interp.popObject();
        // Runs only when the entry exists, so a missing entry is a no-op.
        if (script.getEntry(index) != null) {
            script.runEntry(workerThread.secondaryLoader, index);
        }
    }

    private static void opScriptGet(ScriptInterpreter interp) {
        int index = interp.popInt();
        Script script = (Script) interp.popObject();
        // Pushes the entry as getEntry returns it, which may be null; opScriptRun checks for that
        // case.
        interp.pushObject(script.getEntry(index));
    }

    private static void opScriptLength(ScriptInterpreter interp) {
        Script script = (Script) interp.popObject();
        interp.pushInt(script.length);
    }

    private static void opScriptFinish(ScriptInterpreter interp) {
        final Script script = (Script) interp.popObject();
        script.finish();
    }

    private static void opScriptFlag(ScriptInterpreter interp) {
        final Script script = (Script) interp.popObject();
        interp.pushInt(script.flag ? 1 : 0);
    }

    private static void opScriptSet(ScriptInterpreter interp) {
        final int value = interp.popInt();
        Script script = (Script) interp.popObject();
        script.setValue(value);
    }

    private static void opScriptLoadBytes(ScriptInterpreter interp) {
        // The offset int is on top and the byte array on the object stack. When the script has a
        // nonzero resourceOffset, its resources go to the secondary loader. The script is pushed
        // either way.
        int offset = interp.popInt();
        final Script script = new Script((byte[]) interp.popObject(), offset);
        if (script.resourceOffset != 0) {
            workerThread.secondaryLoader.load(script.resourceData, script.resourceOffset, 0, script);
        }

        interp.pushObject(script);
    }

    private static void opScriptLoadRecord(ScriptInterpreter interp) {
        final Record record = (Record) interp.popObject();
        // Same as opScriptLoadBytes, but builds from a Record's data and offset and queues
        // resources on the primary loader.
        final Script script = new Script(record.data, record.offset);
        if (script.resourceOffset != 0) {
            workerThread.primaryLoader.load(script.resourceData, script.resourceOffset, 0, script);
        }

        interp.pushObject(script);
    }

    private static void opWorkerStopAll() {
        workerThread.stopAll();
    }

    private static int dispatchWorker(ScriptInterpreter interp, int op, int offset) {
        // Handles opcodes 112 to 126; 127 has no handler.
        switch (op) {
            case 112:
                opWorkerSetScript(interp);
                break;
            case 113:
                opWorkerTakeResult(interp);
                break;
            case 114:
                opWorkerClear();
                break;
            case 115:
                opWorkerStopAll();
                break;
            case 116:
                opPrimaryLoad(interp);
                break;
            case 117:
                opSecondaryLoad(interp);
                break;
            case 118:
                opScriptBind(interp);
                break;
            case 119:
                opScriptRun(interp);
                break;
            case 120:
                opScriptGet(interp);
                break;
            case 121:
                opScriptLength(interp);
                break;
            case 122:
                opScriptFinish(interp);
                break;
            case 123:
                opScriptFlag(interp);
                break;
            case 124:
                opScriptSet(interp);
                break;
            case 125:
                opScriptLoadBytes(interp);
                break;
            case 126:
                opScriptLoadRecord(interp);
                break;
        }

        return offset;
    }

    private static void opDisplayPaint() {
        // Both display calls are skipped while no display is set.
        if (display != null) {
            display.paintNow();
        }
    }

    private static void opDisplayRefresh() {
        if (display != null) {
            display.refresh();
        }
    }

    private static void opDisplaySetFlag(ScriptInterpreter interp) {
        int arg = interp.popInt();
        // Reads the slot 0 display, not the static field. An empty slot is ignored, but the int is
        // still popped.
        Display dsp = (Display) interp.getVariable(0);
        if (dsp != null) {
            dsp.setFlag(arg != 0);
        }
    }

    // Scales relative to a 176x208 reference screen in 16.16 fixed point.
    private static void opLayoutSet(ScriptInterpreter interp) {
        // height is on top with width beneath it; setSize receives them as (width, height).
        int height = interp.popInt();
        int width = interp.popInt();

        final Layout layout = (Layout) interp.getVariable(2);
        layout.setSize(width, height);
        layout.view.setScale(MathOps.sum(width << 16, 11534336), MathOps.sum(height << 16, 13631488));
    }

    private static void opDisplaySetCell(ScriptInterpreter interp) {
        Display dsp = (Display) interp.getVariable(0);
        // The value is on top with the index beneath it, and both are popped even without a
        // display. The cell records the offset together with the current code array.
        final int offset = interp.popInt();
        final int index = interp.popInt();
        if (dsp != null) {
            dsp.cellOffsets[index] = offset;
            dsp.cellCode[index] = interp.code;
        }
    }

    private static void opDisplayHasCell(ScriptInterpreter interp) {
        Display dsp = (Display) interp.getVariable(0);
        final String name = interp.popObject().toString();
        if (dsp != null) {
            interp.pushInt(dsp.hasCell(name) ? 1 : 0);
        } else {
            // Without a display, every name counts as present.
            interp.pushInt(1);
        }
    }


    private static void opDisplayMark(ScriptInterpreter interp) {
        Display dsp = (Display) interp.getVariable(0);
        final Object nameObject = interp.popObject();
        final Object textObject = interp.popObject();
        final int aInt1 = interp.popInt();
        final int aInt2 = interp.popInt();
        if (dsp != null) {
            // nameObject, popped first, becomes mark's first argument and defaults to "".
            // textObject is the second and defaults to null. The ints follow in push order.
            String text = null;
            String name = "";
            if (textObject != null) {
                text = textObject.toString();
            }
            if (nameObject != null) {
                name = nameObject.toString();
            }

            dsp.mark(name, text, aInt2, aInt1);
        }
    }

    private static void opLocaleLookup(ScriptInterpreter interp) {
        // Pushes whatever Locale.lookup returns for the popped key's text.
        interp.pushObject(Locale.instance.lookup(interp.popObject().toString()));
    }

    private static void opLocaleSpelling(ScriptInterpreter interp) {
        interp.pushObject(Locale.spell(interp.popObject().toString()));
    }

    private static void opWorkerFlag(ScriptInterpreter interp) {
        Worker worker = (Worker)interp.getVariable(5);
        // Pushes 0 when slot 5 holds no Worker.
        byte flag = 0;
        if (worker != null) {
            flag = worker.state;
        }
        interp.pushInt(flag);
    }

    public static void setResourceLoader(ChunkDecoder resourceLoader) {
        ScriptInterpreter.resourceLoader = resourceLoader;
    }

    private static ChunkDecoder currentResourceLoader() {
        return resourceLoader;
    }

    private static void opDecodeShape(ScriptInterpreter interp) {
        // The offset is on top and the data beneath it. Decoding runs from offset to the end of
        // the array. Missing data, no loader or any exception yields null.
        int offset = interp.popInt();
        byte[] data = (byte[]) interp.popObject();
        Text text = null;
        if (data != null) {
            try {
                if (resourceLoader != null) {
                    text = resourceLoader.decode(data, offset, data.length);
                }
            } catch (Exception e) {
            }
        }

        interp.pushObject(text);
    }

    private static void opLoadFont(ScriptInterpreter interp) {
        // The byte array comes from the object stack and the offset from the int stack. The stream
        // skips offset + 4 bytes before Font.read. After an IOException nothing changes, and
        // nothing is pushed in either case.
        byte[] bytes = (byte[]) interp.popObject();
        int offset = interp.popInt();

        final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        bais.skip(offset + 4);

        Font font = null;
        try {
            font = Font.read(new DataInputStream(bais));
            bais.close();
        } catch (IOException e) {
        }

        if (font != null) {
            WrappedTextRenderer.setFont(font);
        }
    }

    private static int dispatchDisplay(ScriptInterpreter interp, int op, int offset) {
        // Handles opcodes 128 to 139; 140 to 143 have no handler.
        switch (op) {
            case 128:
                opDisplayPaint();
                break;
            case 129:
                opDisplayRefresh();
                break;
            case 130:
                opDisplaySetFlag(interp);
                break;
            case 131:
                opLayoutSet(interp);
                break;
            case 132:
                opDisplaySetCell(interp);
                break;
            case 133:
                opDisplayHasCell(interp);
                break;
            case 134:
                opDisplayMark(interp);
                break;
            case 135:
                opLocaleLookup(interp);
                break;
            case 136:
                opLocaleSpelling(interp);
                break;
            case 137:
                opWorkerFlag(interp);
                break;
            case 138:
                opDecodeShape(interp);
                break;
            case 139:
                opLoadFont(interp);
                break;
        }

        return offset;
    }

    public static void setDisplay(Display display) {
        ScriptInterpreter.display = display;
    }

    /**
     * Must run before any media opcode or getPlatform call. The same manager goes into both media
     * fields. The listener's onNode defers markDirty to platform.runLater instead of calling it
     * directly.
     */
    public static void initMedia(MediaHost manager, Platform platform) {
        ScriptInterpreter.platform = platform;
        ScriptInterpreter.mediaManager = manager;
        ScriptInterpreter.mediaHost = manager;

        ScriptInterpreter.mediaHost.setListener(new MediaHost.NodeListener() {
            public final void onNode(final Object node) {
                // The Runnable keeps the node, so run marks that same node later.
                final TransformNode transform = (TransformNode) node;
                ScriptInterpreter.getPlatform().runLater(new Runnable() {
                    public final void run() {
                        transform.markDirty();
                    }
                });
            }
        });
    }

    private static void opMediaHas(final ScriptInterpreter interp) {
        // Pushes the int that find returns for the popped name.
        interp.pushInt(mediaHost.find(interp.popObject().toString()));
    }

    private static void opMediaRelease(final ScriptInterpreter interp) {
        mediaHost.release(interp.popInt());
    }

    private static void opMediaAdd(final ScriptInterpreter interp) {
        // position is on top of the int stack with id beneath it; the transform comes from the
        // object stack. They are passed as add(id, position, transform).
        final int position = interp.popInt();
        final TransformNode transform = (TransformNode) interp.popObject();
        final int id = interp.popInt();
        mediaHost.add(id, position, transform);
    }

    private static void opMediaSet(final ScriptInterpreter interp) {
        final int id = interp.popInt();
        final TransformNode transform = (TransformNode)interp.popObject();
        mediaHost.set(id, transform);
    }

    private static void opMediaRemove(final ScriptInterpreter interp) {
        final int position = interp.popInt();
        mediaHost.remove(interp.popInt(), position);
    }

    private static void opMediaCount(ScriptInterpreter interp) {
        interp.pushInt(mediaHost.count(interp.popObject().toString()));
    }

    private static void opMediaLookup(ScriptInterpreter interp) {
        String name = interp.popObject().toString();
        int index = interp.popInt();
        // A negative index pushes null without asking the host.
        if (index < 0) {
            interp.pushObject(null);
            return;
        }

        interp.pushObject(mediaHost.lookup(name, index));
    }

    private static void opMediaBuildTrack(final ScriptInterpreter interp) {
        final int segCount = interp.popInt();
        // From the bottom up, the stack holds segCount B totals, segCount A totals, segCount curve
        // bytes, segCount - 1 seamless flags, then segCount on top. The reversed loops restore
        // each array to push order. Example: segCount 2 consumes 7 ints after the count. A count
        // of 0 makes the flag array size -1, which throws NegativeArraySizeException.
        final boolean[] seamlessFlags = new boolean[segCount - 1];
        final byte[] curves = new byte[segCount];
        final int[] totalsA = new int[segCount];
        final int[] totalsB = new int[segCount];
        for (int i = segCount - 2; i >= 0; --i) {
            seamlessFlags[i] = interp.popInt() != 0;
        }
        for (int j = segCount - 1; j >= 0; --j) {
            curves[j] = (byte) interp.popInt();
        }
        for (int k = segCount - 1; k >= 0; --k) {
            totalsA[k] = interp.popInt();
        }
        for (int l = segCount - 1; l >= 0; --l) {
            totalsB[l] = interp.popInt();
        }

        // outputKey is the top object with compositeKey beneath it.
        final String outputKey = (String) interp.popObject();
        final String compositeKey = (String) interp.popObject();
        final Track newTrack = new Track(seamlessFlags, curves, totalsA, totalsB);
        // Registers under outputKey a factory whose create wraps the given node, with the new
        // track, in a Clip added to the context.
        mediaManager.register(outputKey, new MediaHost.Factory() {
            public final void create(Node node, MediaHost.HostContext context) {
                context.add(new Clip((Clip) node, newTrack));
            }
        }, compositeKey);
    }

    private static void opMediaStop(final ScriptInterpreter interp) {
        mediaManager.stop(interp.popObject().toString());
    }

    private static int dispatchMedia(ScriptInterpreter interp, int op, int offset) {
        // Handles opcodes 160 to 168.
        switch (op) {
            case 160:
                opMediaHas(interp);
                break;
            case 161:
                opMediaRelease(interp);
                break;
            case 162:
                opMediaAdd(interp);
                break;
            case 163:
                opMediaSet(interp);
                break;
            case 164:
                opMediaRemove(interp);
                break;
            case 165:
                opMediaCount(interp);
                break;
            case 166:
                opMediaLookup(interp);
                break;
            case 167:
                opMediaBuildTrack(interp);
                break;
            case 168:
                opMediaStop(interp);
                break;
        }

        return offset;
    }

    public static Platform getPlatform() {
        // Returns null until initMedia has run.
        return platform;
    }
}
