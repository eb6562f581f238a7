/*
 * Turns STOMP frames into WebSocket text and back. compile writes the command, the headers
 * (escaped except in CONNECT), a blank line, the body and a trailing NUL. parse reverses this, and
 * gives null for text made only of line breaks.
 */
package ua.naiksoftware.stomp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for StompProtocolAndroid's StompMessage (not served by any registry): a STOMP 1.2 frame
 * (command, headers, body), written to and read from WebSocket text.
 */
public class StompMessage {
    private final String command;
    private final List<StompHeader> headers;
    private final String payload;

    StompMessage(String command, List<StompHeader> headers, String payload) {
        this.command = command;
        this.headers = headers;
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    String getCommand() {
        return command;
    }

    /** The first header of this name (the one that counts in STOMP 1.2), or null. */
    String findHeader(String key) {
        for (StompHeader header : headers) {
            if (header.getKey().equals(key)) {
                return header.getValue();
            }
        }
        return null;
    }

    /** The frame as text; header values are escaped but in CONNECT frames. */
    String compile() {
        boolean escape = !"CONNECT".equals(command);
        StringBuilder frame = new StringBuilder(command).append('\n');
        for (StompHeader header : headers) {
            frame.append(escape ? escape(header.getKey()) : header.getKey()).append(':')
                    .append(escape ? escape(header.getValue()) : header.getValue()).append('\n');
        }
        frame.append('\n');
        if (payload != null) {
            frame.append(payload);
        }
        return frame.append('\0').toString();
    }

    /** Null for a heart-beat (only end-of-line characters). */
    static StompMessage parse(String text) {
        String frame = text.replace("\r\n", "\n");
        int start = 0;
        while (start < frame.length() && frame.charAt(start) == '\n') {
            start++;
        }
        if (start == frame.length()) {
            return null;
        }
        int headerEnd = frame.indexOf("\n\n", start);
        if (headerEnd < 0) {
            headerEnd = frame.length();
        }
        String[] lines = frame.substring(start, headerEnd).split("\n");
        List<StompHeader> headers = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.add(new StompHeader(unescape(lines[i].substring(0, colon)), unescape(lines[i].substring(colon + 1))));
            }
        }
        String body = headerEnd + 2 <= frame.length() ? frame.substring(headerEnd + 2) : "";
        int nul = body.indexOf('\0');
        if (nul >= 0) {
            body = body.substring(0, nul);
        }
        return new StompMessage(lines[0], headers, body);
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char next = s.charAt(++i);
                out.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 'c' ? ':' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
