// Stand-in for the STM32CubeMX host API (not part of STM32CubeMX): the host command line, as the Updater plug-in uses it.
package com.st.components.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The host's command line: plug-ins register commands, the host runs the lines typed by the user. */
public final class CommandLineManager {

	private static final List<Command> COMMANDS = new ArrayList<>();

	private static final class Command {
		private final String[] words;
		private final String help;
		private final int nbArgs;
		private final CommandLineListener listener;

		private Command(String command, String help, int nbArgs, CommandLineListener listener) {
			this.words = command.trim().split("\\s+");
			this.help = help;
			this.nbArgs = nbArgs;
			this.listener = listener;
		}
	}

	private CommandLineManager() {
	}

	/** Registers a command of one or more words that takes nbArgs more words as arguments. */
	public static void addCommand(String command, String help, int nbArgs, CommandLineListener listener) {
		COMMANDS.add(new Command(command, help, nbArgs, listener));
	}

	/**
	 * Runs the registered command whose words begin the line, with the remaining words as arguments.
	 *
	 * @return the command's result; false (and its help printed) when the number of arguments is wrong;
	 *         null when no command begins the line
	 */
	public static Boolean runCommand(String line) {
		String[] words = line.trim().split("\\s+");
		Command found = null;
		for (Command command : COMMANDS) {
			if (words.length >= command.words.length
					&& Arrays.equals(command.words, 0, command.words.length, words, 0, command.words.length)
					&& (found == null || command.words.length > found.words.length)) {
				found = command;
			}
		}
		if (found == null) {
			return null;
		}
		String[] args = Arrays.copyOfRange(words, found.words.length, words.length);
		if (args.length != found.nbArgs) {
			System.out.println("Usage: " + found.help);
			return false;
		}
		return found.listener.onCommandEntered(args);
	}

	/** @return the help of every registered command, a line each */
	public static String getHelp() {
		StringBuilder help = new StringBuilder();
		for (Command command : COMMANDS) {
			help.append(command.help).append(System.lineSeparator());
		}
		return help.toString();
	}
}
