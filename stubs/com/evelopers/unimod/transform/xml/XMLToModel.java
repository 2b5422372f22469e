/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.transform.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.evelopers.unimod.core.stateworks.Model;
import com.evelopers.unimod.core.stateworks.Model.Guard;
import com.evelopers.unimod.core.stateworks.Model.State;
import com.evelopers.unimod.core.stateworks.Model.StateType;
import com.evelopers.unimod.core.stateworks.Model.Transition;
import com.evelopers.unimod.transform.TransformException;

/**
 * Reads a model:
 * &lt;model&gt; with &lt;controlledObject name class/&gt;, &lt;eventProvider class/&gt;,
 * &lt;state name type="initial|normal|final"&gt; and &lt;transition source target event guard&gt;,
 * the last two holding &lt;action ident/&gt; children. A guard uses inputs "oN.xM", integers,
 * == != &lt; &lt;= &gt; &gt;=, !, &amp;&amp;, || and parentheses.
 */
public class XMLToModel {
	private static final Pattern TOKEN = Pattern
			.compile("\\s*(\\|\\||&&|==|!=|<=|>=|[<>!()]|\\d+|[A-Za-z_]\\w*\\.\\w+)");
	private static final Pattern IDENT = Pattern.compile("\\w+\\.\\w+");

	public static Model loadAndCompile(InputStream is) throws IOException, TransformException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
		} catch (SAXException e) {
			throw new TransformException("Model is not well-formed XML: " + e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new TransformException(e.getMessage());
		}
		Model model = new Model();
		for (Element e : children(root, "controlledObject"))
			model.controlledObjects.put(e.getAttribute("name"), e.getAttribute("class"));
		for (Element e : children(root, "eventProvider"))
			model.eventProviders.add(e.getAttribute("class"));
		for (Element e : children(root, "state")) {
			State state = new State(e.getAttribute("name"), stateType(e.getAttribute("type")));
			if (model.states.put(state.name, state) != null)
				throw new TransformException("State " + state.name + " is declared twice");
			if (state.type == StateType.INITIAL) {
				if (model.initial != null)
					throw new TransformException("Second initial state " + state.name);
				model.initial = state;
			}
			state.actions.addAll(actions(e));
		}
		if (model.initial == null)
			throw new TransformException("No initial state");
		for (Element e : children(root, "transition")) {
			String event = e.getAttribute("event");
			String guard = e.getAttribute("guard");
			List<String> inputs = new ArrayList<String>();
			Transition t = new Transition(state(model, e.getAttribute("source")),
					state(model, e.getAttribute("target")), event.isEmpty() ? null : event,
					guard.isEmpty() ? null : new Parser(guard, inputs).compile());
			t.inputs.addAll(inputs);
			t.actions.addAll(actions(e));
			model.transitions.add(t);
		}
		return model;
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	private static List<String> actions(Element parent) throws TransformException {
		List<String> list = new ArrayList<String>();
		for (Element a : children(parent, "action")) {
			String ident = a.getAttribute("ident");
			if (!IDENT.matcher(ident).matches())
				throw new TransformException("Bad action " + ident);
			list.add(ident);
		}
		return list;
	}

	private static StateType stateType(String type) throws TransformException {
		for (StateType t : StateType.values())
			if (t.name().equalsIgnoreCase(type))
				return t;
		throw new TransformException("Unknown state type " + type);
	}

	private static State state(Model model, String name) throws TransformException {
		State state = model.states.get(name);
		if (state == null)
			throw new TransformException("Unknown state " + name);
		return state;
	}

	/** Recursive descent over the guard's tokens; inputs collects the idents it reads. */
	private static class Parser {
		private final String text;
		private final List<String> tokens = new ArrayList<String>();
		private final List<String> inputs;
		private int pos = 0;

		Parser(String text, List<String> inputs) throws TransformException {
			this.text = text;
			this.inputs = inputs;
			Matcher m = TOKEN.matcher(text);
			int end = 0;
			while (m.find() && m.start() == end) {
				tokens.add(m.group(1));
				end = m.end();
			}
			if (!text.substring(end).trim().isEmpty())
				throw error();
		}

		Guard compile() throws TransformException {
			Guard g = or();
			if (pos != tokens.size())
				throw error();
			return g;
		}

		private TransformException error() {
			return new TransformException("Bad guard: " + text);
		}

		private boolean accept(String token) {
			if (pos < tokens.size() && tokens.get(pos).equals(token)) {
				pos++;
				return true;
			}
			return false;
		}

		private Guard or() throws TransformException {
			Guard left = and();
			while (accept("||")) {
				final Guard l = left, r = and();
				left = in -> bool(l.value(in)) || bool(r.value(in));
			}
			return left;
		}

		private Guard and() throws TransformException {
			Guard left = unary();
			while (accept("&&")) {
				final Guard l = left, r = unary();
				left = in -> bool(l.value(in)) && bool(r.value(in));
			}
			return left;
		}

		private Guard unary() throws TransformException {
			if (accept("!")) {
				final Guard g = unary();
				return in -> !bool(g.value(in));
			}
			final Guard l = primary();
			for (final String op : new String[] { "==", "!=", "<=", ">=", "<", ">" }) {
				if (accept(op)) {
					final Guard r = primary();
					return in -> compare(op, l.value(in), r.value(in));
				}
			}
			return l;
		}

		private Guard primary() throws TransformException {
			if (pos >= tokens.size())
				throw error();
			final String token = tokens.get(pos++);
			if (token.equals("(")) {
				Guard g = or();
				if (!accept(")"))
					throw error();
				return g;
			}
			if (Character.isDigit(token.charAt(0))) {
				final Integer value = Integer.valueOf(token);
				return in -> value;
			}
			if (!IDENT.matcher(token).matches())
				throw error();
			inputs.add(token);
			return in -> in.input(token);
		}
	}

	private static boolean bool(Object value) {
		if (!(value instanceof Boolean))
			throw new IllegalStateException("Not a boolean: " + value);
		return (Boolean) value;
	}

	private static int integer(Object value) {
		if (value instanceof Boolean)
			throw new IllegalStateException("Not an integer: " + value);
		return ((Number) value).intValue();
	}

	private static Boolean compare(String op, Object a, Object b) {
		if (op.equals("=="))
			return a.equals(b);
		if (op.equals("!="))
			return !a.equals(b);
		int x = integer(a), y = integer(b);
		if (op.equals("<"))
			return x < y;
		if (op.equals("<="))
			return x <= y;
		if (op.equals(">"))
			return x > y;
		return x >= y;
	}
}
