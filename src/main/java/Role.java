// What a footballer's line asks of him: level 0 goalkeeper, 1 defence, 2 midfield, 3 attack; id picks his messages
public final class Role {
  static final Role[] roles = {new Role(0, 0), new Role(0, 1), new Role(1, 2), new Role(1, 3)};
  final int id;
  final int level;

  private Role(int id, int level) {
    this.id = id;
    this.level = level;
  }
}
