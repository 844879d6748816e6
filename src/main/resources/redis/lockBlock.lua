-- the woken waiter takes the lock as lock.lua does; KEYS[1]: lock key, ARGV[1]: token, ARGV[2]: timeout (ms)
if redis.call('SET', KEYS[1], ARGV[1], 'NX', 'PX', ARGV[2]) then
    redis.call('DEL', KEYS[1] .. '-list')
    return 1
end
return 0
