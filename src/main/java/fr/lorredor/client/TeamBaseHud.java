/*
 * Draws a compass-style HUD for the local player's team: one line each for the latest rally point,
 * the team base, the latest temporary ping and the nearest online teammate. Each line is placed
 * and scaled by its own HudPreferences setting through bounds(), then drawn by drawTargetLine
 * (arrow toward the target) or drawLine (fixed icon). renderEditorPreview and editorBounds use
 * fixed sample text so a layout editor can draw and hit-test each element without live data.
 * Nothing is drawn without a player, a world, a team match or while the HUD is hidden.
 */
package fr.lorredor.client;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_7833;

@Environment(EnvType.CLIENT)
final class TeamBaseHud {
	private static final int WHITE = 0xFFF4F7FF;
	private static final int MUTED = 0xFFA9B4C8;
	private static final int TEAMMATE = 0xFF62A8FF;
	private static final int DANGER = 0xFFFF4D67;
	private static final int ENEMY = 0xFFFF963F;
	private static final int RESOURCE = 0xFF55E08A;
	private static final int RALLY = 0xFFFF3F76;
	private static final int INTRUSION = 0xFFFFD24A;

	private TeamBaseHud() {}

	static void render(class_332 context) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null || client.field_1687 == null || client.field_1690.field_1842) {
			return;
		}
		ManagerClientState.TeamEntry team = ManagerClientState.teamForPlayer(client.field_1724.method_7334().getName());
		if (team == null) {
			return;
		}
		String dimension = client.field_1687.method_27983().method_29177().toString();
		List<ManagerClientState.PingEntry> pings = ManagerClientState.activePings();
		// reduce((first, second) -> second) keeps the last matching element, so with several
		// persistent pings only the newest in list order becomes the rally; the same rule picks
		// the current non-persistent ping below.
		ManagerClientState.PingEntry rally = pings.stream().filter(ManagerClientState.PingEntry::persistent).reduce((first, second) -> second).orElse(null);
		ManagerClientState.PingEntry currentPing = pings.stream().filter(ping -> !ping.persistent()).reduce((first, second) -> second).orElse(null);
		if (rally != null) {
			String author = rally.sender().isBlank() ? "ÉQUIPE" : rally.sender();
			renderTarget(
				context,
				client,
				HudPreferences.Element.RALLY,
				new Target("RALLIEMENT · " + author, rally.dimension(), rally.x(), rally.y(), rally.z(), RALLY),
				dimension
			);
		}
		if (team.base() != null) {
			ManagerClientState.BaseEntry base = team.base();
			renderTarget(
				context,
				client,
				HudPreferences.Element.BASE,
				new Target("BASE · " + team.name(), base.dimension(), base.x(), base.y(), base.z(), HudPreferences.Element.BASE.color),
				dimension
			);
		}
		if (currentPing != null) {
			renderTarget(
				context,
				client,
				HudPreferences.Element.PING,
				new Target("PING " + currentPing.type(), currentPing.dimension(), currentPing.x(), currentPing.y(), currentPing.z(), pingColor(currentPing.type())),
				dimension
			);
		}
		// Lines are drawn rally, base, ping, teammate; each has its own position, so the order
		// only decides which one is on top when two settings overlap.
		closestTeammate(client, team).ifPresent(member -> renderTarget(
			context,
			client,
			HudPreferences.Element.TEAMMATE,
			new Target(
				member.name() + " · " + Math.max(0, Math.round(member.health())) + "♥",
				member.dimension(),
				member.x(),
				member.y(),
				member.z(),
				TEAMMATE
			),
			dimension
		));
	}

	static HudBounds renderEditorPreview(class_332 context, HudPreferences.Element element, boolean selected) {
		class_310 client = class_310.method_1551();
		HudPreferences.Setting setting = HudPreferences.get(element);
		// These strings must stay identical to the ones in editorBounds, or the hit box the editor
		// tests will differ from the box it draws.
		String text = switch (element) {
			case BASE -> "BASE · ÉQUIPE · 477 m";
			case RALLY -> "RALLIEMENT · Alex · 128 m · ↑ 6 m";
			case PING -> "PING RESSOURCE · 42 m";
			case TEAMMATE -> "Steve · 18♥ · 24 m";
		};
		// A hidden element is still previewed, at alpha 0x72 and with the ◇ icon, so it can be
		// found and turned back on.
		int color = setting.visible() ? element.color : withAlpha(element.color, 0x72);
		// The extra 17 covers the 2 px colour bar, the icon centred at 9 and the 16 px gap before
		// the text, matching the layouts in drawLine and drawTargetLine.
		HudBounds bounds = bounds(client, setting, client.field_1772.method_1727(text) + 17, 11);
		if (selected) {
			drawSelection(context, bounds, element.color);
		}
		drawLine(context, client, bounds.centerX(), bounds.centerY(), setting.scale(), text, color, setting.visible() ? "▲" : "◇");
		return bounds;
	}

	static HudBounds editorBounds(HudPreferences.Element element) {
		class_310 client = class_310.method_1551();
		String text = switch (element) {
			case BASE -> "BASE · ÉQUIPE · 477 m";
			case RALLY -> "RALLIEMENT · Alex · 128 m · ↑ 6 m";
			case PING -> "PING RESSOURCE · 42 m";
			case TEAMMATE -> "Steve · 18♥ · 24 m";
		};
		return bounds(client, HudPreferences.get(element), client.field_1772.method_1727(text) + 17, 11);
	}

	private static void renderTarget(class_332 context, class_310 client, HudPreferences.Element element, Target target, String currentDimension) {
		HudPreferences.Setting setting = HudPreferences.get(element);
		if (!setting.visible()) {
			return;
		}
		boolean sameDimension = currentDimension.equals(target.dimension());
		String text;
		if (sameDimension) {
			// The +0.5 aims at the block centre; distance is horizontal only, e.g. dx 3 and dz 4
			// give "5 m".
			double dx = target.x() + 0.5 - client.field_1724.method_23317();
			double dz = target.z() + 0.5 - client.field_1724.method_23321();
			int distance = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
			// Height is reported separately, e.g. a target 6 blocks higher adds " · ↑ 6 m" and a
			// level one adds nothing.
			int vertical = (int) Math.round(target.y() - client.field_1724.method_23318());
			String height = vertical == 0 ? "" : vertical > 0 ? " · ↑ " + vertical + " m" : " · ↓ " + (-vertical) + " m";
			text = target.label() + " · " + distance + " m" + height;
		} else {
			text = target.label() + " · AUTRE DIMENSION";
		}
		int logicalWidth = client.field_1772.method_1727(text) + 17;
		HudBounds bounds = bounds(client, setting, logicalWidth, 11);
		if (sameDimension) {
			drawTargetLine(context, client, bounds.centerX(), bounds.centerY(), setting.scale(), text, target.color(), target.x(), target.z());
		} else {
			// A target in another dimension has no usable direction, so it gets a muted line with
			// a static icon instead of an arrow.
			drawLine(context, client, bounds.centerX(), bounds.centerY(), setting.scale(), text, MUTED, "◇");
		}
	}

	/**
	 * Turns a setting's fractional x/y and scale into a clamped on-screen box, e.g. screen width
	 * 320, width 100, x 0.0 gives wantedX 0, clamped to 52, so the box spans 2..102 and keeps a 2
	 * px margin.
	 */
	private static HudBounds bounds(class_310 client, HudPreferences.Setting setting, int logicalWidth, int logicalHeight) {
		int screenWidth = client.method_22683().method_4486();
		int screenHeight = client.method_22683().method_4502();
		int width = Math.max(1, Math.round(logicalWidth * setting.scale()));
		int height = Math.max(1, Math.round(logicalHeight * setting.scale()));
		int wantedX = Math.round(screenWidth * setting.x());
		int wantedY = Math.round(screenHeight * setting.y());
		// The inner Math.max stops the upper bound falling below the lower one when the box is
		// wider than the screen; the centre then sits at the left margin.
		int centerX = class_3532.method_15340(wantedX, width / 2 + 2, Math.max(width / 2 + 2, screenWidth - width / 2 - 2));
		int centerY = class_3532.method_15340(wantedY, height / 2 + 2, Math.max(height / 2 + 2, screenHeight - height / 2 - 2));
		return new HudBounds(centerX - width / 2, centerY - height / 2, width, height, centerX, centerY);
	}

	private static void drawTargetLine(class_332 context, class_310 client, int centerX, int centerY, float scale, String text, int color, double targetX, double targetZ) {
		int logicalWidth = client.field_1772.method_1727(text) + 17;
		// The matrix push here must pair with the pop at the end; the translate-then-scale order
		// makes the scale grow around the line's centre rather than the screen origin.
		context.method_51448().method_22903();
		context.method_51448().method_46416(centerX, centerY, 0.0F);
		context.method_51448().method_22905(scale, scale, 1.0F);
		int left = -logicalWidth / 2;
		context.method_25294(left, -5, left + 2, 6, color);
		drawArrow(context, client, left + 9, 0, targetX, targetZ, color);
		context.method_25303(client.field_1772, text, left + 16, -4, WHITE);
		context.method_51448().method_22909();
	}

	private static void drawLine(class_332 context, class_310 client, int centerX, int centerY, float scale, String text, int color, String icon) {
		int logicalWidth = client.field_1772.method_1727(text) + 17;
		context.method_51448().method_22903();
		context.method_51448().method_46416(centerX, centerY, 0.0F);
		context.method_51448().method_22905(scale, scale, 1.0F);
		int left = -logicalWidth / 2;
		context.method_25294(left, -5, left + 2, 6, color);
		context.method_25300(client.field_1772, icon, left + 9, -4, color);
		// Muted lines keep muted text; every other colour only tints the bar and icon while the
		// text stays white.
		context.method_25303(client.field_1772, text, left + 16, -4, color == MUTED ? MUTED : WHITE);
		context.method_51448().method_22909();
	}

	/**
	 * Draws a 1 px outline 4 px outside the box, then fills its inside with a translucent dark
	 * colour.
	 */
	private static void drawSelection(class_332 context, HudBounds bounds, int color) {
		int x = bounds.x() - 4;
		int y = bounds.y() - 4;
		int right = bounds.x() + bounds.w() + 4;
		int bottom = bounds.y() + bounds.h() + 4;
		context.method_25294(x, y, right, y + 1, color);
		context.method_25294(x, bottom - 1, right, bottom, color);
		context.method_25294(x, y, x + 1, bottom, color);
		context.method_25294(right - 1, y, right, bottom, color);
		context.method_25294(x + 1, y + 1, right - 1, bottom - 1, 0x16101824);
	}

	private static Optional<ManagerClientState.OnlineMember> closestTeammate(class_310 client, ManagerClientState.TeamEntry team) {
		String self = client.field_1724.method_7334().getName();
		return team.onlineMembers().stream()
			.filter(member -> !member.name().equalsIgnoreCase(self))
			.min(Comparator.comparingDouble(member -> distanceSquared(client, member)));
	}

	private static double distanceSquared(class_310 client, ManagerClientState.OnlineMember member) {
		if (!client.field_1687.method_27983().method_29177().toString().equals(member.dimension())) {
			return Double.MAX_VALUE;
		}
		double dx = member.x() - client.field_1724.method_23317();
		double dz = member.z() - client.field_1724.method_23321();
		return dx * dx + dz * dz;
	}

	private static void drawArrow(class_332 context, class_310 client, int x, int y, double targetX, double targetZ, int color) {
		double dx = targetX + 0.5 - client.field_1724.method_23317();
		double dz = targetZ + 0.5 - client.field_1724.method_23321();
		// atan2(-dx, dz) gives the bearing in the same yaw convention as the player, e.g. a target
		// straight along +z gives 0°, so facing yaw 0 leaves the ▲ pointing up.
		float targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
		// Subtracting the player's yaw makes the arrow relative to where the player looks; the
		// result is wrapped so it stays a small angle.
		float relativeYaw = class_3532.method_15393(targetYaw - client.field_1724.method_36454());
		context.method_51448().method_22903();
		context.method_51448().method_46416(x, y, 0.0F);
		context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(relativeYaw));
		context.method_25300(client.field_1772, "▲", 0, -4, color);
		context.method_51448().method_22909();
	}

	private static int pingColor(String type) {
		return switch (type) {
			case "DANGER" -> DANGER;
			case "ENNEMI" -> ENEMY;
			case "RESSOURCE" -> RESOURCE;
			case "INTRUSION" -> INTRUSION;
			case "RASSEMBLEMENT" -> RALLY;
			// Unknown ping types fall back to white rather than failing.
			default -> WHITE;
		};
	}

	private static int withAlpha(int color, int alpha) {
		// Replaces only the top byte, e.g. 0xFF62A8FF with 0x72 gives 0x7262A8FF.
		return (alpha << 24) | (color & 0x00FFFFFF);
	}

	@Environment(EnvType.CLIENT)
	private record Target(String label, String dimension, double x, double y, double z, int color) {}

	@Environment(EnvType.CLIENT)
	record HudBounds(int x, int y, int w, int h, int centerX, int centerY) {
		boolean contains(double mouseX, double mouseY) {
			// The 5 px margin on every side makes small or heavily scaled-down elements easier to
			// grab.
			return mouseX >= x - 5 && mouseX <= x + w + 5 && mouseY >= y - 5 && mouseY <= y + h + 5;
		}
	}
}
