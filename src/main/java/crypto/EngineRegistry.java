package crypto;

public final class EngineRegistry {
    public static final EngineRegistry instance = new EngineRegistry();
}
