// Stand-in for the Twilio Client voice SDK (not served): a presence change of another client.
// Nothing here reports presence (no Twilio cloud), so it carries no data.
package com.twilio.client;

public class PresenceEvent {
}
