import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void lastMenuEntryEndsTheMidlet() {
        Phone.startInEnglish();
        Phone.openEntry(4);
        // The host's launcher takes over once the MIDlet has ended.
        Phone.await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameAppBase));
    }
}
