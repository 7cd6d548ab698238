package com.rensatec.buzz.commons.tools;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Handles the HTML tags that Html.fromHtml leaves out on older systems: lists (ul, ol, li), whose
 * items go on their own lines with a bullet or their number, and struck-through text (strike,
 * s, del).
 */
public class CustomTagHandler implements Html.TagHandler {

    private static final String BULLET = "\u2022 ";

    /**
     * Open lists, innermost first: -1 for an unordered list, else the number of the next item.
     */
    private final Deque<Integer> lists = new ArrayDeque<Integer>();
    private int strikeStart = -1;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        String name = tag.toLowerCase();
        if ("ul".equals(name)) {
            handleList(opening, output, -1);
        } else if ("ol".equals(name)) {
            handleList(opening, output, 1);
        } else if ("li".equals(name)) {
            handleListItem(opening, output);
        } else if ("strike".equals(name) || "s".equals(name) || "del".equals(name)) {
            handleStrike(opening, output);
        }
    }

    private void handleList(boolean opening, Editable output, int firstNumber) {
        if (opening) {
            lists.push(firstNumber);
        } else if (!lists.isEmpty()) {
            lists.pop();
        }
        ensureLineBreak(output);
    }

    private void handleListItem(boolean opening, Editable output) {
        if (opening) {
            ensureLineBreak(output);
            StringBuilder prefix = new StringBuilder();
            // Nested lists are indented by their depth.
            for (int i = 1; i < lists.size(); i++) {
                prefix.append("    ");
            }
            Integer next = lists.peek();
            if (next != null && next > 0) {
                prefix.append(next).append(". ");
                lists.pop();
                lists.push(next + 1);
            } else {
                prefix.append(BULLET);
            }
            output.append(prefix);
        } else {
            ensureLineBreak(output);
        }
    }

    private void handleStrike(boolean opening, Editable output) {
        if (opening) {
            strikeStart = output.length();
        } else if (strikeStart >= 0) {
            if (strikeStart < output.length()) {
                output.setSpan(new StrikethroughSpan(), strikeStart, output.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            strikeStart = -1;
        }
    }

    private static void ensureLineBreak(Editable output) {
        int length = output.length();
        if (length > 0 && output.charAt(length - 1) != '\n') {
            output.append('\n');
        }
    }
}
