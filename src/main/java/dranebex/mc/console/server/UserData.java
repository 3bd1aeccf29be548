/*
 * Immutable record of one configured console user: name, password, chat tag and operator flag. The
 * constructor is package-private, so only code in this package creates instances. SocketReader
 * fills the user's name into the chat tag wherever CHAT_USER_NAME_PATTERN matches.
 */
package dranebex.mc.console.server;

public class UserData {

    private final String name;

    private final String password;

    private final String chatTag;

    private final boolean isOperator;

    UserData(String name, String password, String chatTag, boolean isOperator) {
        this.name = name;
        this.password = password;
        this.chatTag = chatTag;
        this.isOperator = isOperator;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getChatTag() {
        return chatTag;
    }

    public boolean isOperator() {
        return isOperator;
    }

}
