// Stand-in for Minecraft's EntitySelectorParser: reads @p/@a/@r/@s/@e with [type=, name=, limit=,
// sort=] options, a player name or an entity UUID.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EntitySelectorParser {
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID =
            new SimpleCommandExceptionType(Component.translatable("argument.entity.invalid"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE =
            new DynamicCommandExceptionType(type -> Component.translatable("argument.entity.selector.unknown", type));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION =
            new DynamicCommandExceptionType(option -> Component.translatable("argument.entity.options.unknown", option));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_END_OF_OPTIONS =
            new SimpleCommandExceptionType(Component.translatable("argument.entity.options.unterminated"));
    public static final DynamicCommandExceptionType ERROR_SORT_UNKNOWN =
            new DynamicCommandExceptionType(sort -> Component.translatable("argument.entity.options.sort.irreversible", sort));
    public static final SimpleCommandExceptionType ERROR_LIMIT_TOO_SMALL =
            new SimpleCommandExceptionType(Component.translatable("argument.entity.options.limit.toosmall"));

    private final StringReader reader;
    private int maxResults = Integer.MAX_VALUE;
    private boolean includesEntities;
    private boolean currentEntity;
    private ResourceLocation type;
    private boolean typeInverse;
    private String name;
    private boolean nameInverse;
    private EntitySelector.Order order = EntitySelector.Order.ARBITRARY;
    private String playerName;
    private UUID entityUUID;

    public EntitySelectorParser(StringReader reader) {
        this.reader = reader;
    }

    public EntitySelector parse() throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            parseSelector();
        } else {
            parseNameOrUUID();
        }
        return new EntitySelector(maxResults, includesEntities, currentEntity, type, typeInverse, name, nameInverse,
                order, playerName, entityUUID);
    }

    private void parseNameOrUUID() throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readString();
        try {
            entityUUID = UUID.fromString(text);
            includesEntities = true;
        } catch (IllegalArgumentException notUuid) {
            if (text.isEmpty() || text.length() > 16) {
                reader.setCursor(start);
                throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
            }
            playerName = text;
        }
        maxResults = 1;
    }

    private void parseSelector() throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.canRead()) {
            // A bare @ throws the unknown-selector error with an empty type in this stub, where
            // Minecraft throws its separate missing-selector-type error.
            throw ERROR_UNKNOWN_SELECTOR_TYPE.create("");
        }
        char kind = reader.read();
        switch (kind) {
            case 'p' -> {
                maxResults = 1;
                order = EntitySelector.Order.NEAREST;
            }
            case 'a' -> {
            }
            case 'r' -> {
                maxResults = 1;
                order = EntitySelector.Order.RANDOM;
            }
            case 's' -> {
                maxResults = 1;
                includesEntities = true;
                currentEntity = true;
            }
            case 'e' -> includesEntities = true;
            default -> {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR_TYPE.create("@" + kind);
            }
        }
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            parseOptions();
        }
    }

    private void parseOptions() throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            reader.skipWhitespace();
            String option = reader.readUnquotedString();
            reader.skipWhitespace();
            // A missing = throws the unterminated-options error in this stub; Minecraft reports a
            // valueless option there instead.
            if (!reader.canRead() || reader.read() != '=') {
                throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
            }
            reader.skipWhitespace();
            // This stub takes a leading ! before any option's value and drops it for limit and
            // sort, and a repeated option overwrites the earlier one; Minecraft rejects both.
            boolean inverse = reader.canRead() && reader.peek() == '!';
            if (inverse) {
                reader.skip();
            }
            switch (option) {
                case "type" -> {
                    // The id is neither checked against the entity type registry nor read as a
                    // #tag in this stub, unlike Minecraft.
                    type = ResourceLocation.parse(readId());
                    typeInverse = inverse;
                    includesEntities = true;
                }
                case "name" -> {
                    name = reader.readString();
                    nameInverse = inverse;
                }
                case "limit" -> {
                    int start = reader.getCursor();
                    maxResults = reader.readInt();
                    if (maxResults < 1) {
                        reader.setCursor(start);
                        throw ERROR_LIMIT_TOO_SMALL.createWithContext(reader);
                    }
                }
                case "sort" -> {
                    String sort = reader.readUnquotedString();
                    order = Arrays.stream(EntitySelector.Order.values())
                            .filter(candidate -> candidate.name().equalsIgnoreCase(sort)).findFirst()
                            .orElseThrow(() -> ERROR_SORT_UNKNOWN.create(sort));
                }
                // Only type, name, limit and sort are known in this stub, so other Minecraft
                // options such as distance or tag throw here.
                default -> throw ERROR_UNKNOWN_OPTION.create(option);
            }
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
            } else if (!reader.canRead() || reader.peek() != ']') {
                throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
            }
        }
        if (!reader.canRead()) {
            throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
        }
        reader.skip();
    }

    private String readId() {
        int start = reader.getCursor();
        while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':'
                || reader.peek() == '/')) {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }
}
