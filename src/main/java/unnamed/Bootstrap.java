/*
 * Creates the player's parts for a MIDlet and joins them: the GameCanvas drawn through a
 * CanvasRenderer, the Layout and RenderContext over it, the interpreter with its variable slots,
 * the record-store StoreManager, the media host, the platform and the worker. On start it shows the
 * canvas, runs the boot script resource and then the platform's queue, and from then on the MIDP
 * display runs whatever is queued there; pause stops the sound, and destroy the worker as well.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class Bootstrap {
    private final MIDlet midlet;
    public ScriptInterpreter interp;
    public GameCanvas canvas;
    private Platform platform;
    private boolean started;

    public Bootstrap(MIDlet midlet) {
        this.midlet = midlet;
        Lifecycle.INSTANCE.handler = this;
    }

    final void onEvent(int code) {
        if (code == 0) {
            create();
        } else if (code == 2) {
            javax.microedition.lcdui.Display screen = javax.microedition.lcdui.Display.getDisplay(midlet);
            screen.setCurrent(canvas);
            if (!started) {
                started = true;
                interp.execute(loadBoot(), 0);
                canvas.flushGraphics();
                // What the script deferred to the platform runs next on the UI thread.
                platform.screen = screen;
                screen.callSerially(platform);
            }
        } else if (code == 5 || code == 1) {
            ScriptInterpreter.soundManager.stopAll();
            if (code == 1) {
                interp.execute(new byte[]{(byte) 115, 61}, 0);
                midlet.notifyDestroyed();
            }
        }
    }

    private void create() {
        Screen screen = new Screen();
        canvas = screen;
        CanvasRenderer renderer = new CanvasRenderer(canvas, screen.graphics());
        Layout layout = new Layout(renderer);
        layout.setSize(canvas.getWidth(), canvas.getHeight());
        interp = new ScriptInterpreter();
        RenderContext context = new RenderContext(layout, interp);
        Display display = new Display(context);
        platform = new Platform();
        interp.setVariable(display, 0);
        interp.setVariable(platform, 1);
        interp.setVariable(layout, 2);
        interp.setVariable(context, 3);
        interp.setVariable(new RecordStoreManager(), 6);
        ScriptInterpreter.setDisplay(display);
        ScriptInterpreter.initMedia(new MediaHost(), platform);
        ScriptInterpreter.setResourceLoader(new ChunkDecoder() {
            // Callers pass the end of the range: opcode 138 decodes to the end of the array.
            public Text decode(byte[] data, int offset, int end) {
                return new Text(data, offset, end - offset);
            }
        });
        interp.setVariable(ScriptInterpreter.startWorker(interp,
                new Script(new byte[]{0, 1, 0, 14, 0, 0, 0, 0, 0, 0, 0, 12, 61, 61}, 0)), 5);
    }

    private static byte[] loadBoot() {
        try {
            InputStream in = Bootstrap.class.getResourceAsStream("/boot.bin");
            DataInputStream din = new DataInputStream(in);
            byte[] code = new byte[din.readUnsignedShort()];
            din.readFully(code);
            din.close();
            return code;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private static final class Screen extends GameCanvas {
        Screen() {
            super(false);
        }

        final javax.microedition.lcdui.Graphics graphics() {
            return getGraphics();
        }
    }
}
