// Sparks drawn as streaks from the previous position to the current one. Per spark, uArray
// holds (position, size) and (previous position, glow). aPos: x side of the streak, y 1 at the
// head and 0 at the tail, zw texture coordinate (w 1 at the head cap and 0 at the tail cap
// stretch the ends along the streak).
// aInd picks the two uArray entries. uVPars0.xy are the screen aspect factors, z the brightness.
attribute vec4 aPos;
attribute vec2 aInd;

uniform vec4 uMatVP[4];
uniform vec4 uVPars0;
uniform vec4 uArray[120];

varying vec2 vTc;
varying float vGlow;

vec4 toClip(vec3 p)
{
	vec4 q = vec4(p, 1.0);
	return vec4(dot(uMatVP[0], q), dot(uMatVP[1], q), dot(uMatVP[2], q), dot(uMatVP[3], q));
}

void main()
{
	vec4 head = uArray[int(aInd.x)];
	vec4 tail = uArray[int(aInd.y)];
	vec4 ch = toClip(head.xyz);
	vec4 ct = toClip(tail.xyz);
	vec2 d = (ch.xy / max(ch.w, 0.001) - ct.xy / max(ct.w, 0.001)) * uVPars0.xy;
	float len = length(d);
	vec2 dir = len > 0.00001 ? d / len : vec2(0.0, 1.0);
	vec2 side = vec2(-dir.y, dir.x);
	float cap = (aPos.w - 0.5) * 2.0;
	vec2 offset = (side * aPos.x + dir * cap) * head.w;
	vec4 c = mix(ct, ch, aPos.y);
	gl_Position = c + vec4(offset / uVPars0.xy, 0.0, 0.0);
	vTc = aPos.zw;
	vGlow = tail.w * uVPars0.z;
}
