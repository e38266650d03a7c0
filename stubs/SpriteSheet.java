import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the premium-SMS billing client. Billing is not rebuilt here: every request
 * answers unpaid, so the paid save, revive, items and route hint stay refused. The
 * configuration file it is given is never read.
 */
public class SpriteSheet {
    public SpriteSheet(MIDlet midlet, String config) {
    }

    /**
     * Would send the premium message for the given charge code; the stand-in sends nothing
     * and answers false (not paid).
     */
    public boolean sendSms(int code, boolean confirm) {
        return false;
    }
}
