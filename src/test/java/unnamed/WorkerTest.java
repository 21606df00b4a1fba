package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class WorkerTest {

    @Test
    public void loadRunAndResult() throws Exception {
        ScriptInterpreter interp = new ScriptInterpreter();
        WorkerThread worker = ScriptInterpreter.startWorker(interp, new Script(new byte[10], 0));
        byte[] code = {
            // Load the script at 11 from this code, run its entry 0 on the worker, take the
            // result, then read the flag its resource code set.
            49, 0, 11, 125, 66, 1, 119, 113, 68, 123, 61,
            // Header: mode 0, one entry, length 24, resource at +12, no enter or exit, entry at +15.
            0, 1, 0, 24, 0, 12, 0, 0, 0, 0, 0, 15,
            // Resource: drop the int, finish the script.
            8, 122, 61,
            // Entry 0: drop the int and the script, leave "42".
            8, 67, 0, 6, 0, 7, 28, 62, 61};
        interp.execute(code, 0);
        assertEquals("42", interp.objStack[0]);
        assertEquals(1, interp.objSp);
        assertEquals(1, interp.intStack[0]);
        // The same script from a record: load, run entry 0, take the result.
        Record record = new Record();
        record.data = code;
        record.offset = 11;
        interp.resetStacks();
        interp.pushObject(record);
        interp.execute(new byte[] {126, 1, 119, 113, 61}, 0);
        assertEquals("42", interp.objStack[0]);
        worker.stopAll();
        worker.join(2000);
    }

    @Test
    public void stopAllEndsTheThread() throws Exception {
        ScriptInterpreter interp = new ScriptInterpreter();
        WorkerThread worker = ScriptInterpreter.startWorker(interp, new Script(new byte[10], 0));
        interp.setVariable(worker, 5);
        interp.execute(new byte[] {115, (byte) 137, 61}, 0);
        worker.join(2000);
        assertFalse(worker.isAlive());
        assertEquals(2, interp.intStack[0]);
    }
}
