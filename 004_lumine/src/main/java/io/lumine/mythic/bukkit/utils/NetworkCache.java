/*
 * Static helpers that read and write strings, hashes and lists in Redis through the connection
 * pool of the Redis service registered with Bukkit's services manager. Every operation comes in a
 * blocking form (the `...Sync` methods) and a form that runs the same work inside
 * `Promise.supplyingAsync`. Each call borrows its own `Jedis` connection in a try-with-resources
 * block, so the connection is closed, and thus given back to the pool, even when the command
 * throws. No state is kept between calls: the service and its pool are looked up again on every
 * operation.
 */
package io.lumine.mythic.bukkit.utils;

import io.lumine.mythic.bukkit.utils.network.messaging.redis.Redis;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.bukkit.utils.redis.jedis.Jedis;
import io.lumine.mythic.bukkit.utils.redis.jedis.JedisPool;
import io.lumine.mythic.bukkit.utils.redis.jedis.Pipeline;
import io.lumine.mythic.bukkit.utils.redis.jedis.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;

public final class NetworkCache {
	
	/**
	 * Bukkit's `ServicesManager.load` returns null when no provider is registered, so every helper
	 * below fails if the Redis service has not been registered yet.
	 */
	public static Redis get() {
		return Bukkit.getServer().getServicesManager().load(Redis.class);
	}
	
	public static JedisPool getPool() {
		return get().getPool();
	}
	
	/**
	 * The lookup, the borrowing of the connection and the GET all run inside the supplier, so the
	 * calling thread never waits on the network.
	 */
	public static Promise<String> getValue(@Nonnull String key) {
		return Promise.supplyingAsync(() -> {
			try (Jedis j = getPool().getResource()) {
				return j.get(key);
			} 
		});
	}
	
	/**
	 * Blocks the calling thread until Redis replies; the result is null when the key does not
	 * exist.
	 */
	public static String getValueSync(@Nonnull String key) {
		try (Jedis j = getPool().getResource()) {
			return j.get(key);
		} 
	}
	
	public static Promise<Boolean> setMapValue(@Nonnull String key, Map<String, String> value) {
		return Promise.supplyingAsync(() -> {
			try (Jedis j = getPool().getResource()) {
				// Writes every entry of the map as a field of the hash in one HSET, overwriting
				// fields that already exist; other fields stay as they are.
				j.hset(key, value);
				return true;
			} 
		});
	}
	
	public static void setMapValueSync(@Nonnull String key, Map<String, String> value) {
		try (Jedis j = getPool().getResource()) {
			j.hset(key, value);
		}
	}
	
	/**
	 * This form has no catch, so a failure is not turned into a false result, unlike
	 * `removeListValue` and `deleteKey`.
	 */
	public static Promise<Boolean> deleteMapValue(@Nonnull String key, @Nonnull String field) {
		return Promise.supplyingAsync(() -> {
			try (Jedis j = getPool().getResource()) {
				j.hdel(key, field);
				return true;
			} 
		});
	}
	
	public static void deleteMapValueSync(@Nonnull String key, @Nonnull String field) {
		try (Jedis j = getPool().getResource()) {
			j.hdel(key, field);
		}
	}
	
	public static Promise<Map<String, String>> getMap(@Nonnull String key) {
		return Promise.supplyingAsync(() -> {
			try (Jedis j = getPool().getResource()) {
				return j.hgetAll(key);
			} 
		});
	}
	
	public static Map<String, String> getMapSync(@Nonnull String key) {
		try (Jedis j = getPool().getResource()) {
			return j.hgetAll(key);
		} 
	}
	
	public static Promise<String> getMapValue(@Nonnull String key, @Nonnull String field) {
		return Promise.supplyingAsync(() -> {
			try (Jedis j = getPool().getResource()) {
				return j.hget(key, field);
			} 
		});
	}
	
	/**
	 * Pipelining sends one HGET per key in a single round trip, so N keys cost one exchange
	 * instead of N.
	 */
	public static Promise<List<String>> getMultipleMapValues(@Nonnull List<String> keys, @Nonnull String field) {
		return Promise.supplyingAsync(() -> {
			List<Response<String>> responseList = new ArrayList<>(keys.size());
			
			try (Jedis j = getPool().getResource()) {
				Pipeline pipelined = j.pipelined();
				for (String key : keys) {
					Response<String> response = pipelined.hget(key, field);
					responseList.add(response);
				}
				
				// `sync()` reads all the replies, and a `Response` can only be read after that, so
				// this must come before the connection is closed and before the mapping below.
				pipelined.sync();
			}
			
			// The results keep the order of `keys`; a missing key or field gives null, which
			// `Stream.toList` accepts; the list it returns cannot be modified.
			return responseList.stream().map(Response::get).toList();
		});
	}
	
	public static String getMapValueSync(@Nonnull String key, @Nonnull String field) {
		try (Jedis j = getPool().getResource()) {
			return j.hget(key, field);
		} 
	}
	
	public static Promise<Boolean> addListValue(@Nonnull String key, @Nonnull String value) {
		return Promise.supplyingAsync(() -> {
			try (Jedis j = getPool().getResource()) {
				// LPUSH adds to the head of the list, so `getListValues` returns the most recently
				// added value first.
				j.lpush(key, value);
			}
			
			return true;
		});
	}
	
	public static void addListValueSync(@Nonnull String key, @Nonnull String value) {
		try (Jedis j = getPool().getResource()) {
			j.lpush(key, value);
		}
	}
	
	public static Promise<Boolean> removeListValue(@Nonnull String key, @Nonnull String value) {
		return Promise.supplyingAsync(() -> {
			try (Jedis j = getPool().getResource()) {
				// A count of 0 tells LREM to remove every occurrence of the value, not just the
				// first one.
				j.lrem(key, 0, value);
				return true;
			} catch (Exception ex) {
				// This is one of only two forms that catch errors; the exception is printed and
				// the promise completes with false.
				ex.printStackTrace();
				return false;
			}
		});
	}
	
	public static void removeListValueSync(@Nonnull String key, @Nonnull String value) {
		try (Jedis j = getPool().getResource()) {
			j.lrem(key, 0, value);
		}
	}
	
	public static Promise<List<String>> getListValues(@Nonnull String key) {
		return Promise.supplyingAsync(() -> {
			try (Jedis j = getPool().getResource()) {
				// The range 0 to -1 spans the whole list, from the first element to the last; a
				// missing key gives an empty list.
				return j.lrange(key, 0, -1);
			} 
		});
	}
	
	public static List<String> getListValuesSync(@Nonnull String key) {
		try (Jedis j = getPool().getResource()) {
			return j.lrange(key, 0, -1);
		} 
	}
	
	public static Promise<Boolean> setValue(@Nonnull String key, @Nonnull String value) {
		return Promise.supplyingAsync(() -> {
			try (Jedis j = getPool().getResource()) {
				j.set(key, value);
			} 
			
			return true;
		});
	}
	
	public static void setValueSync(@Nonnull String key, @Nonnull String value) {
		try (Jedis j = getPool().getResource()) {
			j.set(key, value);
		} 
	}
	
	public static Promise<Boolean> deleteKey(@Nonnull String key) {
		return Promise.supplyingAsync(() -> {
			try (Jedis j = getPool().getResource()) {
				// DEL removes the key whatever type it holds, whether string, hash or list.
				j.del(key);
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		});
	}
	
	public static void deleteKeySync(@Nonnull String key) {
		try (Jedis j = getPool().getResource()) {
			j.del(key);
		} 
	}
	
	/**
	 * Throws even when reached by reflection, so the class can only be used through its static
	 * methods.
	 */
	private NetworkCache() {
		throw new UnsupportedOperationException("This class cannot be instantiated");
	}

}
