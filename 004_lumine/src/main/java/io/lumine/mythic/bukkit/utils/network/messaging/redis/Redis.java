package io.lumine.mythic.bukkit.utils.network.messaging.redis;

import io.lumine.mythic.bukkit.utils.redis.jedis.JedisPool;

/**
 * A connection to a Redis server, shared as a service: users borrow connections from its pool
 * and give them back when done.
 */
public class Redis {

	/**
	 * Handed in by the caller; this class never creates or closes the pool.
	 */
	private final JedisPool pool;

	public Redis(JedisPool pool) {
		this.pool = pool;
	}

	public JedisPool getPool() {
		return this.pool;
	}
}
