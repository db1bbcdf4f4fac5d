// Room material. Vertices are in world space, or in node space moved by uMatW under MATW.
// uVPars0.xy scrolls the texture (clock digits, clouds, rain), uVPars1 tints it.
// The omni lights: xyz position, w 1/radius; lightOmniB.x scales light 1 (fire flicker),
// lightOmniB.y light 2 (lamp, lightning).
attribute vec3 aPos;
attribute vec2 aTc0;
attribute vec4 aNorm;

uniform vec4 uMatVP[4];
uniform vec4 uMatW[3];
uniform vec3 uPosCamW;
uniform vec4 uVPars0;
uniform vec4 uVPars1;
uniform vec4 lightOmni1;
uniform vec4 lightOmni2;
uniform vec4 lightOmniB;

varying vec2 vTc;
varying vec4 vTint;
varying vec3 vLight;

float omni(vec4 light, vec3 p, vec3 n, out vec3 l)
{
	vec3 d = light.xyz - p;
	float dist = length(d);
	l = d / max(dist, 0.001);
	return clamp(1.0 - dist * light.w, 0.0, 1.0) * (0.5 + 0.5 * dot(n, l));
}

void main()
{
	vec4 p = vec4(aPos, 1.0);
	vec3 n = aNorm.xyz;
#ifdef MATW
	p = vec4(dot(uMatW[0], p), dot(uMatW[1], p), dot(uMatW[2], p), 1.0);
	n = vec3(dot(uMatW[0].xyz, n), dot(uMatW[1].xyz, n), dot(uMatW[2].xyz, n));
#endif
	float len = length(n);
	if (len > 0.0) n /= len;

	gl_Position = vec4(dot(uMatVP[0], p), dot(uMatVP[1], p), dot(uMatVP[2], p), dot(uMatVP[3], p));
	vTc = aTc0 + uVPars0.xy;
	vTint = uVPars1;

	vec3 l1;
	vec3 l2;
	float a1 = omni(lightOmni1, p.xyz, n, l1);
	float a2 = omni(lightOmni2, p.xyz, n, l2);
	vec3 v = normalize(uPosCamW - p.xyz + vec3(0.0, 0.0, 0.001));
	float spec = pow(max(dot(reflect(-l1, n), v), 0.0), 8.0) * 0.25;
	vLight = vec3(1.0) + (a1 + spec * a1) * lightOmniB.x * vec3(1.0, 0.65, 0.35)
		+ a2 * lightOmniB.y * vec3(0.85, 0.9, 1.0);
}
