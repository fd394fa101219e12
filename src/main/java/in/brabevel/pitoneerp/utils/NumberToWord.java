package in.brabevel.pitoneerp.utils;

/**
 * Number-to-words converter held by the print screen. LaunchActivity only creates it and calls no
 * member, so it has none.
 */
public class NumberToWord {
}
