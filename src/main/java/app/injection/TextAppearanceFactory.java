package app.injection;

import app.config.ConfigSource;
import app.data.Clock;
import app.data.Storage;
import app.di.Provider;
import app.state.SavedAudioState;

/**
 * Builds a new AudioSession on every get() and keeps no instance, so nothing is shared between
 * calls.
 */
public final class TextAppearanceFactory implements Provider<AudioSession> {
  private final app.inject.Provider<ConfigSource> primaryProvider;
  private final app.inject.Provider<ConfigSource> secondaryProvider;
  private final app.inject.Provider<SavedAudioState> settingsProvider;
  private final app.inject.Provider<Clock> clockProvider;
  private final app.inject.Provider<Storage> storageProvider;

  public TextAppearanceFactory(app.inject.Provider<ConfigSource> primary, app.inject.Provider<ConfigSource> secondary, app.inject.Provider<SavedAudioState> settings, app.inject.Provider<Clock> clock, app.inject.Provider<Storage> storage) {
    primaryProvider = primary;
    secondaryProvider = secondary;
    settingsProvider = settings;
    clockProvider = clock;
    storageProvider = storage;
  }

  public static TextAppearanceFactory create(app.inject.Provider<ConfigSource> primary, app.inject.Provider<ConfigSource> secondary, app.inject.Provider<SavedAudioState> settings, app.inject.Provider<Clock> clock, app.inject.Provider<Storage> storage) {
    return new TextAppearanceFactory(primary, secondary, settings, clock, storage);
  }

  /**
   * Argument order must match the AudioSession constructor. Both ConfigSource arguments have the
   * same type, so swapping primary and secondary would still compile.
   */
  public static AudioSession newInstance(ConfigSource primary, ConfigSource secondary, SavedAudioState settings, Clock clock, Storage storage) {
    return new AudioSession(primary, secondary, settings, clock, storage);
  }

  @Override
  public AudioSession get() {
    // Every dependency provider is queried on each call, in constructor order.
    return newInstance(primaryProvider.get(), secondaryProvider.get(), settingsProvider.get(), clockProvider.get(), storageProvider.get());
  }
}
