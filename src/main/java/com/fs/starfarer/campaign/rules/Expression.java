/*
 * Parses one rule-script expression string into either a command invocation or a variable
 * operation, then evaluates it against a map of memories. The constructor tokenizes the text,
 * strips an optional trailing "score:" literal, finds the single recognized operator, and fills
 * the left, right and expire tokens or a resolved command class name. execute either runs the
 * CommandPlugin (negated for "!") or looks variables up in their memories and applies assignment,
 * increment, decrement or comparison; isTrueFor turns that result into a boolean. Runtime errors
 * are logged and, when a dialog is present, shown as a paragraph instead of being thrown.
 */
package com.fs.starfarer.campaign.rules;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.CommandPlugin;
import com.fs.starfarer.api.campaign.rules.ExpressionAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.RuleException;
import com.fs.starfarer.loading.scripts.ScriptStore;
import com.fs.starfarer.settings.StarfarerSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;

public class Expression implements ExpressionAPI {

	private static Logger LOG = Logger.getLogger(Expression.class);
							   
	/**
	 * Set together with commandClass and commandArgs when the first meaningful token is a command
	 * name rather than a variable; execute branches on this flag.
	 */
	private boolean isCommand = false;
	private String commandClass = null;
	private List<Misc.Token> commandArgs = null;
	
	/**
	 * Stays null only during parsing; a bare variable expression ends up with IS.
	 */
	private Operator operator = null;
	private Misc.Token leftToken;
	private Misc.Token rightToken;
	/**
	 * Optional trailing token whose text is parsed as a float and passed to the memory's expire
	 * call after assignment, increment or decrement.
	 */
	private Misc.Token expireToken;
	private String source;
	/**
	 * Defaults to 1 and is replaced by the number in a trailing "score:N" token.
	 */
	private int score = 1;
	
	/**
	 * Filled once from the "ruleCommandPackages" settings array; on a JSONException the trace is
	 * printed and the fallback package is appended after any names already read.
	 */
	private static final List<String> packages = new ArrayList<String>();
	static {
		try {
			JSONArray names = StarfarerSettings.getSettingsJson().getJSONArray("ruleCommandPackages");
			for (int i = 0; i < names.length(); i++) {
				String packageName = names.getString(i);
				packages.add(packageName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			packages.add("com.fs.starfarer.api.impl.campaign.rulecmd");
		}
	}
	

	/**
	 * Only successful lookups are stored, so an unknown command is searched again and throws again
	 * on every call.
	 */
	private static Map<String, String> commandClassCache = new HashMap<String, String>();
	/**
	 * Tries each package in list order and returns the first fully qualified name that loads
	 * through the parent of the script class loader and can be instantiated. For command "Foo" and
	 * package "a.b" it tries "a.b.Foo". Any exception, whether the class is missing or its no-arg
	 * construction fails, moves on to the next package; the instance is discarded.
	 */
	public static String getCommandClass(String command) {
		if (commandClassCache.containsKey(command)) return commandClassCache.get(command);
		String pkgStr = "";
		for (String pkg : packages) {
			pkgStr += pkg + "\n";
			String clsName = pkg + "." + command;
			try {
				Class<?> cls = Class.forName(clsName, false, ScriptStore.getClassLoader().getParent());
				cls.newInstance();
			} catch (Exception ex) {
				continue;
			}
			commandClassCache.put(command, clsName);
			return clsName;
		}
		throw new RuntimeException("Command [" + command + "] not found in packages:\n" + pkgStr);
	}
	
	/**
	 * The operator token stays in the token list, so the branches below rely on positions: "!"
	 * first, or variable, operator, value.
	 */
	public Expression(String str) {
		str = str.trim();
		source = str;
		List<Misc.Token> tokens = Misc.tokenize(str);
		
		if (tokens.isEmpty()) {
			throw new RuleException("No tokens found in string: [" + str + "]");
		}
		 
		// handle score
		Misc.Token lastToken = tokens.get(tokens.size() - 1);
		if (lastToken.isLiteral() && lastToken.string.startsWith("score:")) {
			// For "score:25" the substring after the six-character prefix is "25", giving score
			// 25; a non-numeric tail throws NumberFormatException, which is not wrapped because it
			// happens before the try block.
			score = Integer.parseInt(lastToken.string.substring(6));
			tokens.remove(lastToken);
		}
		
		// determine what kind of expression this is,
		// command invocation or assignment/comparison
		for (Misc.Token token : tokens) {
			if (token.isOperator()) {
				Operator op = parseOperator(token.string);
				// Operator tokens that parseOperator does not recognize are skipped; a second
				// recognized one is rejected.
				if (op == null || operator != null) {
					if (op != null) {
						throw new RuleException("Multiple operators" +
											    " in string: [" + str + "]");
					}
					continue;
				}
				operator = op;
			}
		}
		
		try {
			if (operator == Operator.NOT) { // [[! $foo]] or [[! senseCheck 10]]
				// don't care for the right side in this case
				rightToken = null;
				// Assumes "!" is the first token; a lone "!" makes get(1) throw, which is
				// rewrapped below. For "! senseCheck 10" both removals leave [10] as the
				// arguments.
				if (!tokens.get(1).isVariable()) {
					// strip out the ! itself, then process arguments
					commandClass = getCommandClass(tokens.get(1).string);
					tokens.remove(0);
					tokens.remove(0);
					
					commandArgs = tokens;
					isCommand = true;
				} else {
					leftToken = tokens.get(1);
				}
			} else if (!tokens.get(0).isVariable()) {
			// first token isn't a variable, so the expression is a command invocation
				if (operator != null) {
					throw new RuleException("Operators (except for '!') not allowed in command" +
							" invocations; operations must involve at least one" +
						    " variable and it must be first: [" + str + "]");
				}
				// The first token names the command class and every remaining token becomes an
				// argument.
				commandClass = getCommandClass(tokens.get(0).string);
				tokens.remove(0);
				commandArgs = tokens;
				isCommand = true;
			} else if (operator != null) {
				if (operator == Operator.INCR || operator == Operator.DECR) {
					// $value++
					leftToken = tokens.get(0);
					// For "$value ++ 30" the tokens are [$value, ++, 30], so 30 becomes the
					// expiry.
					if (tokens.size() > 2) {
						expireToken = tokens.get(2);
					} else {
						expireToken = null;
					}
				} else {
					leftToken = tokens.get(0);
					// For "$crew >= 123" this gives left $crew and right 123; only assignment
					// reads a fourth token as an expiry.
					rightToken = tokens.get(2);
					if (operator == Operator.ASSIGNMENT &&
							tokens.size() > 3) { // [[$needsTest = true 30]]
						expireToken = tokens.get(3);
					} else {
						expireToken = null;
					}
				}
			} else { // [[$foo]], contains neither operator nor command invocation
				// So only the left side matters: its value is the result
				operator = Operator.IS;
				leftToken = tokens.get(0);
			}
		} catch (RuntimeException e) {
			// Index errors from too few tokens and failed command lookups surface as
			// RuleException.
			throw new RuleException(e);
		}
		
	}
	
	public int getScore() {
		return score;
	}

	/**
	 * Returns null for any other text, which the constructor ignores.
	 */
	private Operator parseOperator(String opStr) {
		Operator operator = null;
		if (opStr.equals("=")) {
			operator = Operator.ASSIGNMENT;
		} else if (opStr.equals("!")) {
			operator = Operator.NOT;
		} else if (opStr.equals("!=")) {
			operator = Operator.NOT_EQUAL;
		} else if (opStr.equals("==")) {
			operator = Operator.EQUAL;
		} else if (opStr.equals(">=")) {
			operator = Operator.GT_EQUAL;
		} else if (opStr.equals("<")) {
			operator = Operator.LESS_THAN;
		} else if (opStr.equals("<=")) {
			operator = Operator.LT_EQUAL;
		} else if (opStr.equals(">")) {
			operator = Operator.GREATER_THAN;
		} else if (opStr.equals("++")) {
			operator = Operator.INCR;
		} else if (opStr.equals("--")) {
			operator = Operator.DECR;
		}
		return operator;
	}
	
	/**
	 * Only a String reading "true" (case and surrounding spaces ignored) or a Boolean true counts;
	 * numbers, null and any other type give false. A command's boolean result is autoboxed, so it
	 * matches Boolean.TRUE.
	 */
	public boolean isTrueFor(String ruleId, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
		Object result = execute(ruleId, dialog, memoryMap);
		if (result == null) return false;
		if (result instanceof String) {
			return ((String) result).toLowerCase().trim().equals("true");
		} else if (result instanceof Boolean) {
			return ((Boolean) result) == Boolean.TRUE;
		} 
		return false;
	}

	public boolean doesCommandAddOptions() {
		if (!isCommand) return false;
		// A fresh plugin instance is created for each query.
		CommandPlugin plugin = (CommandPlugin) ScriptStore.newInstance(commandClass);
		return plugin.doesCommandAddOptions();
	}
	public int getOptionOrder(Map<String, MemoryAPI> memoryMap) {
		if (!isCommand) return 0;
		CommandPlugin plugin = (CommandPlugin) ScriptStore.newInstance(commandClass);
		return plugin.getOptionOrder(commandArgs, memoryMap);
	}
	
	public Object execute(String ruleId, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
		try {
			if (!isCommand) {
				
				// First, figure out whether the sides contain variables,
				// and if so look up their names and memories
				String varNameLeft = null, varNameRight = null;
				MemoryAPI memLeft = null, memRight = null;
				// Only variable tokens are resolved; literal sides leave their name and memory
				// null.
				if (leftToken != null) {
					if (leftToken.isVariable()) {
						Misc.VarAndMemory vm = leftToken.getVarNameAndMemory(memoryMap);
						varNameLeft = vm.name;
						memLeft = vm.memory;
					}
				}
				if (rightToken != null) {
					if (rightToken.isVariable()) {
						Misc.VarAndMemory vm = rightToken.getVarNameAndMemory(memoryMap);
						varNameRight = vm.name;
						memRight = vm.memory;
					}
				}
				
				if (operator == Operator.IS) {
					if (leftToken.isVariable()) {
						// Returns the raw stored value; isTrueFor decides what counts as true.
						return memLeft.get(varNameLeft);
					}
					throw new RuleException("Expression without an operator must be a variable (" + 
							source + ")");
	
				} else if (operator == Operator.NOT) { // [[! $trigger]]
					if (leftToken.isVariable()) {
						boolean val = memLeft.getBoolean(varNameLeft);
						return !val;
					}
					throw new RuleException("Operand of a ! (not) operator must be a variable (" + 
							source + ")");
				}  else if (operator == Operator.INCR) {
					// Reads the current value as a float and stores it plus one, so 11 becomes
					// 12.0.
					memLeft.set(varNameLeft, memLeft.getFloat(varNameLeft) + 1f);
					if (expireToken != null) {
						memLeft.expire(varNameLeft, Float.parseFloat(expireToken.string));
					}
					return null;
				} else if (operator == Operator.DECR) {
					memLeft.set(varNameLeft, memLeft.getFloat(varNameLeft) - 1f);
					if (expireToken != null) {
						memLeft.expire(varNameLeft, Float.parseFloat(expireToken.string));
					}
					return null;
				}
				
				// Reached only by binary operators, so rightToken is set here; a literal side
				// stays as its token text.
				Object right = null;
				if (rightToken.isLiteral()) {
					right = rightToken.string;
				} else if (rightToken.isVariable()) {
					right = memRight.get(varNameRight);
				} else if (rightToken.isOperator()) {
					throw new RuleException("Right side of an operation can not be another operator (" + 
							source + ")");
				}
				
				Object left = null;
				if (leftToken.isLiteral()) {
					left = leftToken.string;
				} else if (leftToken.isVariable()) {
					left = memLeft.get(varNameLeft);
				} else if (leftToken.isOperator()) {
					throw new RuleException("Left side of an operation can not be another operator (" + 
							source + ")");
				}
				
				if (operator == Operator.ASSIGNMENT) {
					if (leftToken.isVariable()) {
						// A literal right side is stored as its String text, so "$x = 310" stores
						// a String, not a number.
						memLeft.set(varNameLeft, right);
						if (expireToken != null) {
							memLeft.expire(varNameLeft, Float.parseFloat(expireToken.string));
						}
						return null;
			    
					}  else {
						throw new RuleException("Left side of an assignment must be a variable (" +
									source + ")");
					}
				}  
	
				// When both sides are null, only == is true. When one side is null, only != is
				// true, unless the other side's text is "null" in any case; then only == is true.
				if (left == null && right == null) {
					if (operator == Operator.EQUAL) return true;
					return false;
				} else if (left == null || right == null) {
					if (operator == Operator.EQUAL) {
						Object other = left != null ? left : right;
						// For a missing left value and the literal "NULL", this returns true.
						return other.toString().toLowerCase().equals("null");
					}
					if (operator == Operator.NOT_EQUAL) {
						if (right != null && right.toString().toLowerCase().equals("null")) {
							return false;
						}
						if (left != null && left.toString().toLowerCase().equals("null")) {
							return false;
						}
						return true;
					}
					return false;
				}
				switch (operator) { // [[$crew >= 123]]
					case EQUAL:
						// Integers are widened so they compare like Floats: a stored Integer 310
						// against literal "310" becomes 310.0 and, after parsing, 310.0, whose
						// texts match. Without parsing, "310.0" and "310" would differ; a failed
						// parse is swallowed and the texts are compared as they are.
						if (left instanceof Integer) left = new Float((Integer) left);
						if (right instanceof Integer) right = new Float((Integer) right);
						if ((left instanceof String || left instanceof Boolean || left instanceof Float) && 
								(right instanceof String || right instanceof Boolean || right instanceof Float)) {
							if ((left instanceof Float || right instanceof Float)) {
								try {
									if (left instanceof Float && right instanceof String) {
										right = new Float(Float.parseFloat((String) right));
									}
									if (right instanceof Float && left instanceof String) {
										left = new Float(Float.parseFloat((String) left));
									}
								} catch (Throwable t) {}
							}
							return left.toString().equals(right.toString());
						}
						return left.equals(right);
					case NOT_EQUAL:
						// No Integer widening or numeric parsing happens here, so a Float 310.0
						// and the literal "310" are compared as the texts "310.0" and "310".
						if ((left instanceof String || left instanceof Boolean || left instanceof Float) && 
								(right instanceof String || right instanceof Boolean || right instanceof Float)) {
							return !left.toString().equals(right.toString());
						}
						return !left.equals(right);
					case GT_EQUAL:
						// Each ordering comparison parses both sides' text as floats; non-numeric
						// text throws NumberFormatException, handled by the outer catch.
						if (Float.parseFloat(left.toString()) >= Float.parseFloat(right.toString())) {
							return true;
						}
						return false;
					case LT_EQUAL:
						if (Float.parseFloat(left.toString()) <= Float.parseFloat(right.toString())) {
							return true;
						}
						return false;
					case LESS_THAN:
						if (Float.parseFloat(left.toString()) < Float.parseFloat(right.toString())) {
							return true;
						}
						return false;
					case GREATER_THAN:
						if (Float.parseFloat(left.toString()) > Float.parseFloat(right.toString())) {
							return true;
						}
						return false;
				}
	
				return null;
			} else {
				try {
					CommandPlugin plugin = (CommandPlugin) ScriptStore.newInstance(commandClass);
					boolean value = plugin.execute(ruleId, dialog, commandArgs, memoryMap);
					// The "!" form negates the command's own result.
					if (operator == Operator.NOT) {
						value = !value;
					}
					return value;
				} catch (RuntimeException e) {
					// With a dialog the error is shown to the player and null is returned, which
					// isTrueFor reads as false; without one it propagates.
					LOG.warn("Problem with command of class " + commandClass + ": " + e.getMessage(), e);
					if (dialog != null) {
						dialog.getTextPanel().addParagraph(e.getClass().getSimpleName() + ": " + e.getMessage());
						return null;
					} else {
						throw e;
					}
				}
			}
		} catch (RuntimeException e) {
			// Catches failures from the variable path, such as unparsable numbers or expiry text,
			// and handles them the same way as command failures.
			LOG.warn("Problem with command of class " + commandClass + ": " + e.getMessage(), e);
			if (dialog != null) {
				dialog.getTextPanel().addParagraph(e.getClass().getSimpleName() + ": " + e.getMessage());
				return null;
			} else {
				throw e;
			}
		}
	}

	/**
	 * Fully qualified class name for command expressions, null for variable expressions.
	 */
	public String getCommandClass() {
		return commandClass;
	}
	
	public static void main(String[] args) {
		// Prints isTrueFor for sample forms: bare variable, negation, comparisons and assignment;
		// assignment returns null, so its line prints false.
		Map<String, MemoryAPI> map = new HashMap<String, MemoryAPI>();
		MemoryAPI local = new Memory();
		local.set("$trigger", "OpenInteractionDialog");
		local.set("$tag:comm_relay", "true");
		local.set("$timesSeenPlayer", 11);
		map.put("local", local);
		
		System.out.println(new Expression("$tag:comm_relay").isTrueFor(null, null, map));
		System.out.println(new Expression("!$commSnifferInstalled").isTrueFor(null, null, map));
		System.out.println(new Expression("$timesSeenPlayer > 10").isTrueFor(null, null, map));
		System.out.println(new Expression("$playerFleetPoints >=10").isTrueFor(null, null, map));
		System.out.println(new Expression("$credits < 2000").isTrueFor(null, null, map));
		System.out.println(new Expression("$supplies != 10").isTrueFor(null, null, map));
		System.out.println(new Expression("$crew<=310").isTrueFor(null, null, map));
		System.out.println(new Expression("$shipsInFleet = \"310\"").isTrueFor(null, null, map));
		System.out.println(new Expression("$shipsInFleet==310").isTrueFor(null, null, map));
		System.out.println(new Expression("$timesSeen=2").isTrueFor(null, null, map));
	}

	/**
	 * Returns the trimmed source text, the same text quoted in error messages.
	 */
	public String getString() {
		return source;
	}
	
}
