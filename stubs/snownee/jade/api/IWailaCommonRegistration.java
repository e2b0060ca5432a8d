// Stand-in for Jade's IWailaCommonRegistration: server data providers, by block entity class.
package snownee.jade.api;

public interface IWailaCommonRegistration {
    void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<?> blockEntityClass);
}
