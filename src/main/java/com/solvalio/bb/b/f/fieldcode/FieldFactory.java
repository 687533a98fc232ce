/*
 * Turns the text of a field code into a FieldNode. build trims the run, takes its first token as
 * the field name and hands the rest of the run to the handler registered under that exact name. If
 * no name token is found, or no handler is registered for it, build throws FieldException.
 * Handlers that read arguments use small String parsers, each returning a ParseResult with the
 * parsed token and the unconsumed text. Parsers chain by passing one result's rest to the next.
 * Handlers and parsers are shared static instances whose fields are set only at construction.
 */
package com.solvalio.bb.b.f.fieldcode;

import com.solvalio.layout.TextRun;
import com.solvalio.bb.b.formfield.BreakField;
import com.solvalio.bb.b.formfield.FieldBlank;
import com.solvalio.bb.b.formfield.FieldEnd;
import com.solvalio.bb.b.formfield.FieldLabel;
import com.solvalio.bb.b.formfield.FieldNode;
import com.solvalio.bb.b.formfield.NamedFlagField;
import com.solvalio.bb.b.formfield.ObjectField;
import com.solvalio.bb.b.formfield.PlainField;
import com.solvalio.bb.b.formfield.SpacerField;
import com.solvalio.bb.b.formfield.ValueField;
import com.solvalio.bb.text.TextFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is responsible for interpreting/parsing field codes. And hopefully
 * building the appropriate FieldNode for each one found.
 */
public class FieldFactory {
	
	/**
	 * Keys are compared exactly by HashMap.get, so a name in another letter case finds no handler
	 * and build throws.
	 */
	private static final Map<String, FieldHandler> handlers = new HashMap<String, FieldFactory.FieldHandler>();
	static {
		handlers.put("HYPERLINK", new HyperlinkHandler());
		handlers.put("PAGEREF", new PageRefHandler());
		handlers.put("TOC", new TocHandler());
		handlers.put("PAGE", new PageHandler());
		handlers.put("NUMPAGES", new NumPagesHandler());
		handlers.put("FORMCHECKBOX", new FormCheckboxHandler());
		handlers.put("LISTNUM", new ListNumHandler());
		handlers.put("MACROBUTTON", new MacroButtonHandler());
		handlers.put("SHAPE", new ShapeHandler());
	}

	// matches: PAGEREF _page1
	// group 1: the field name
	private static String nameRegex = "^\\s*(([^\\s\"\\\\]|(\\\\\"))+)((\\s.*$)|$)";
	// group 2: an unquoted argument, group 6: the contents of a quoted argument
	private static String argRegex = "^\\s*((([^\\s\"\\\\]|(\\\\\"))+)|(\"(([^\"]|\\\\\")*)\"))((\\s.*$)|$)";
		
	/**
	 * Each of these parsers compiles its regex on every call, so nothing is cached between builds.
	 */
	private static final FieldCodeParser nameParser = new FieldCodeParser();
	private static final ArgumentParser argParser = new ArgumentParser();
	private static final SwitchSetParser switchParser = new SwitchSetParser();
	
	/**
	 * Example: for "PAGEREF _page1" the name token is "PAGEREF" and the remainder is " _page1",
	 * still with its leading space. PageRefHandler trims it and returns a FieldLabel for "_page1".
	 * The name lookup fails when the trimmed text is empty or starts with a quote or a backslash
	 * that is not followed by a quote.
	 */
	public static FieldNode build(TextRun text) throws FieldException {
		String description;
		TokenResult<FieldCode> nameResult;
		
		nameResult = nameParser.parse(text);
		
		if (nameResult.node == null) {
			throw new FieldException("problem parsing field name: " + text.getText());
		} else {
			description = nameResult.node.code.getText();
			FieldHandler handler = handlers.get(description);
			if (handler == null) {
				throw new FieldException("either unsupported or unknown field def: " + text.getText());
			} else {
				// The handler receives the run after the name, not the whole field, so each
				// handler's TextRun overload works on argument text only.
				return handler.build(nameResult.remainder);
			}
		}
	}
	
	/**
	 * Every handler except MACROBUTTON implements the TextRun overload by passing the run's text
	 * and its first source frame to the String overload. Of the frames passed this way, only
	 * LISTNUM uses its frame.
	 */
	private static interface FieldHandler {
		public FieldNode build(String fieldString, TextFrame frame) throws FieldException;
		public FieldNode build(TextRun run) throws FieldException;
	}

	private static class HyperlinkHandler implements FieldHandler {

		@Override
		public NamedFlagField build(String fieldString, TextFrame sourceFrame) throws FieldException {
			ParseResult<Argument> argResult;
			ParseResult<SwitchSet> switchResult;
			
			argResult = argParser.parse(fieldString);
			// When no argument matched, argResult.rest is the whole trimmed input, so the switches
			// are read from the start.
			switchResult = switchParser.parse(argResult.rest);
			
			if (argResult.value != null) {
				return new NamedFlagField(argResult.value.value, false);
			} else if (switchResult.value != null) {
				String tmp = switchResult.value.switches.get("l");
				if (tmp != null) {
					return new NamedFlagField(tmp, true);
				}
			} 
			throw new FieldException("unable to parse and create HYPERLINK field");
		}

		@Override
		public FieldNode build(TextRun run) throws FieldException {
			return build(run.getText(), run.getSourceAt(0));
		}
		
	}

	private static class TocHandler implements FieldHandler {

		@Override
		public FieldNode build(String fieldString, TextFrame frame)
				throws FieldException {
			// The field text is ignored; any TOC field yields a FieldEnd.
			return new FieldEnd();
		}

		@Override
		public FieldNode build(TextRun run) throws FieldException {
			return build(run.getText(), run.getSourceAt(0));
		}
		
	}

	private static class PageRefHandler implements FieldHandler {

		@Override
		public FieldNode build(String fieldString, TextFrame sourceFrame) throws FieldException {
			ParseResult<Argument> argResult = argParser.parse(fieldString);
			
			if (argResult.value != null) {
				return new FieldLabel(argResult.value.value);
			} else {
				throw new FieldException("unable to parse and create PAGEREF field");
			}
		}
		
		public FieldNode build(TextRun run) throws FieldException {
			return build(run.getText(), run.getSourceAt(0));
		}
		
		
	}

	private static class PageHandler implements FieldHandler {

		@Override
		public FieldNode build(String fieldString, TextFrame frame) throws FieldException {
			return new SpacerField();
		}

		@Override
		public FieldNode build(TextRun run) throws FieldException {
			return build(run.getText(), run.getSourceAt(0));
		}
		
	}

	private static class NumPagesHandler implements FieldHandler {
		@Override
		public FieldNode build(String fieldString, TextFrame frame)
				throws FieldException {
			return new BreakField();
		}
		@Override
		public FieldNode build(TextRun run) throws FieldException {
			return build(run.getText(), run.getSourceAt(0));
		}
		
	}
	private static class FormCheckboxHandler implements FieldHandler {

		@Override
		public FieldNode build(String fieldString, TextFrame frame)
				throws FieldException {
			return new PlainField();
		}

		@Override
		public FieldNode build(TextRun run) throws FieldException {
			return build(run.getText(), run.getSourceAt(0));
		}
		
	}
	private static class ListNumHandler implements FieldHandler {
		@Override
		public FieldNode build(String fieldString, TextFrame frame)
				throws FieldException {
			return new ValueField(frame);
		}
		@Override
		public FieldNode build(TextRun run) throws FieldException {
			return build(run.getText(), run.getSourceAt(0));
		}
	}
	/**
	 * Builds a field object from the trimmed text that follows
	 * 	the MACROBUTTON field name.
	 */
	private static class MacroButtonHandler implements FieldHandler {

		@Override
		public FieldNode build(String fieldString, TextFrame frame)
				throws FieldException {
			// Only the TextRun overload builds this field; the String overload always throws.
			throw new FieldException("unimplemented");
		}

		@Override
		public FieldNode build(TextRun run) {
			// The name parser runs again on the run it is given, so that run's first token is
			// dropped and only the trimmed text after it goes into the ObjectField. If nothing
			// matches, the whole trimmed run is used.
			TokenResult<FieldCode> nameResult = nameParser.parse(run);
			return new ObjectField(nameResult.remainder.trim());
		}
		
	}
	
	private static class ShapeHandler implements FieldHandler {

		@Override
		public FieldNode build(String fieldString, TextFrame frame)
				throws FieldException {
			return new FieldBlank();
		}

		@Override
		public FieldNode build(TextRun run) throws FieldException {
			return build(run.getText(), run.getSourceAt(0));
		}
		
	}
	
	// parser and token implementations
	private static interface Parser<T extends Token> {
		public ParseResult<T> parse(String remainder);
	}
	
	/**
	 * Applies one item parser again and again, each time on what the last success left, until it
	 * fails. The loop ends only because every successful item parse it is used with consumes input
	 * (a switch is at least a backslash and one character). The list value stays null when not
	 * even one item parsed, and rest is then the input unchanged.
	 */
	private static class ListParser<T extends Token> implements Parser<ParsedList<T>> {
		private Parser<T> itemParser;
		
		public ListParser(Parser<T> itemParser) {
			this.itemParser = itemParser;
		}

		@Override
		public ParseResult<ParsedList<T>> parse(String remainder) {
			ParsedList<T> list = new ParsedList<T>();
			ParseResult<T> itemResult;
			
			do {
				itemResult = itemParser.parse(remainder);
				if (itemResult.value != null) {
					list.items.add(itemResult.value);
					remainder = itemResult.rest;
				}
			} while (itemResult.value != null);
			
			ParseResult<ParsedList<T>> result = new ParseResult<ParsedList<T>>();
			if (!list.items.isEmpty()) {
				result.value = list;
			}
			result.rest = remainder;
			return result;
		}
	}
	
	private static class SwitchSetParser implements Parser<SwitchSet> {
		private ListParser<SwitchPair> pairParser = new ListParser<SwitchPair>(new PairParser());

		@Override
		public ParseResult<SwitchSet> parse(String remainder) {
			// If two switches share a letter, the later one overwrites the earlier, so \l "a" \l
			// "b" leaves l=b.
			ParseResult<ParsedList<SwitchPair>> pairListResult = pairParser.parse(remainder);
			SwitchSet result = new SwitchSet();
			ParseResult<SwitchSet> returnResult = new ParseResult<FieldFactory.SwitchSet>();
			if (pairListResult.value != null) {
				for (SwitchPair sp : pairListResult.value.items) {
					result.switches.put(sp.name, sp.value);
				}
				returnResult.value = result;
			}
			returnResult.rest = pairListResult.rest;
			return returnResult;
		}
	}
	
	/**
	 * Reads one switch as a backslash and a single character, then an optional argument. In \o
	 * "1-3" \h, the first call gives o=1-3. The second gives h with a null value, because the
	 * argument regex matches nothing on the empty rest.
	 */
	private static class PairParser implements Parser<SwitchPair> {
		private EscapeParser escapeParser = new EscapeParser();
		private ArgumentParser argParser = new ArgumentParser();

		@Override
		public ParseResult<SwitchPair> parse(String remainder) {
			ParseResult<EscapedChar> switchResult = escapeParser.parse(remainder);
			ParseResult<Argument> valueResult;
			
			SwitchPair pair = null;
			
			ParseResult<SwitchPair> pairResult = new ParseResult<FieldFactory.SwitchPair>();
			if (switchResult.value != null) {
				pair = new SwitchPair();
				pair.name = switchResult.value.character;
				remainder = switchResult.rest;
				// An argument is optional; without one the pair is still returned with a null
				// value and the rest taken just after the switch letter.
				valueResult = argParser.parse(remainder);
				if (valueResult.value != null) {
					pair.value = valueResult.value.value;
					remainder = valueResult.rest;
				}
				pairResult.value = pair;
			}
			pairResult.rest = remainder;
			return pairResult;
		}
	}
	
	private interface Token {
		
	}
	
	/**
	 * A null value means nothing matched. The rest is then the input, trimmed by the single-token
	 * parsers but untouched by the list parser.
	 */
	private static class ParseResult<T extends Token> {
		public String rest;
		public T value;
	}
	/**
	 * Keeps the remainder as a TextRun rather than a String so a handler can still ask it for its
	 * source frame.
	 */
	private static class TokenResult<T extends Token> {
		public TextRun remainder;
		public T node;
	}
	
	private static class FieldCodeParser  {
		public TokenResult<FieldCode> parse(TextRun run) {
			String trimString;
			TextRun trimRun;
			TokenResult<FieldCode> result;
			Matcher matcher;
			
			result = new TokenResult<FieldCode>();
			
			// The run is trimmed before matching, so the name always starts at index 0. The
			// remainder is cut from the trimmed run with its leading whitespace kept.
			trimRun = run.trim();
			trimString = trimRun.getText();
			
			matcher = Pattern.compile(nameRegex).matcher(trimString);
			// matches() must cover the whole string, but the regex allows any text after a
			// whitespace, so only the first token is constrained.
			if (matcher.matches()) {
				int start = 0;
				int end = 0;
				if (matcher.group(1) != null) {
					start = matcher.start(1);
					end = matcher.end(1);
				}
				FieldCode node = new FieldCode();
				node.code = trimRun.substring(start, end);
				result.node = node;
				trimRun = trimRun.substringFrom(end);
			}
			result.remainder = trimRun;
			return result;
		}
	}
	
	private static class EscapeParser implements Parser<EscapedChar> {
		public ParseResult<EscapedChar> parse(String str) {
			String trimString;
			ParseResult<EscapedChar> result = new ParseResult<EscapedChar>();
			Matcher matcher;
			
			trimString = str.trim();
			
			// The pattern takes exactly one character after the backslash, so \lx gives switch l
			// and leaves x for the argument parser.
			matcher = Pattern.compile("^\\\\(.)").matcher(trimString);
			if (matcher.find()) {
				String tmp = null;
				tmp = matcher.group(1);
				if (tmp != null) {
					EscapedChar node = new EscapedChar();
					node.character = tmp;
					result.value = node;
					trimString = trimString.substring(matcher.end());
				}
			}
			// On success the rest starts right after the switch letter and is not trimmed; the
			// next parser trims it.
			result.rest = trimString;
			return result;
		}
	}
	
	private static class ArgumentParser implements Parser<Argument> {
		public ParseResult<Argument> parse(String str) {
			String trimString;
			ParseResult<Argument> result = new ParseResult<Argument>();
			Matcher matcher;
			// Backslashes are not removed from the value, so an escaped quote comes back as a
			// backslash and a quote.
			trimString = str.trim();
			matcher = Pattern.compile(argRegex).matcher(trimString);
			String tmp;
			// Group 2 holds a bare token and group 6 the inside of a quoted one; for "\"a b\" x"
			// the value is "a b" and the rest begins after the closing quote, since end(1)
			// includes it.
			int group = 2;
			if (matcher.find()) {
				tmp = matcher.group(group);
				if (tmp == null) {
					// if the field is quoted, it's the 6th group
					group = 6;
					tmp = matcher.group(group);
				}
				if (tmp != null) {
					Argument node = new Argument();
					node.value = tmp;
					result.value = node;
					// Cutting at the end of the whole argument (group 1) rather than the match keeps the
					// trailing part, with its leading space, for the next parser.
					trimString = trimString.substring(matcher.end(1));
				}
			}
			result.rest = trimString;
			return result;
		}
	}
	
	/**
	 * Holds the name as a TextRun cut from the trimmed field run.
	 */
	private static class FieldCode implements Token {
		public TextRun code;
	}
	
	private static class EscapedChar implements Token {
		public String character;
	}
	
	/**
	 * name is a single character; value is null when the switch had no argument.
	 */
	private static class SwitchPair implements Token {
		public String name;
		public String value;
	}
	
	private static class SwitchSet implements Token {
		public Map<String, String> switches = new HashMap<String, String>();
	}
	
	/**
	 * For a quoted argument the value excludes the surrounding quotes.
	 */
	private static class Argument implements Token {
		public String value;
	}
	
	private static class ParsedList<T extends Token> implements Token {
		public List<T> items = new ArrayList<T>();
	}
}
